/*
 * Holds final references to four views of one card layout, two AppCompatTextViews and two
 * AppCompatImageViews, each set once by the constructor and read through public fields.
 */
package app.menu;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

public final class CardBinding {

    @NonNull
    public final AppCompatTextView cardDescription;

    @NonNull
    public final AppCompatImageView cardImage;

    @NonNull
    public final AppCompatImageView cardChip;

    @NonNull
    public final AppCompatTextView cardTitle;

    /**
     * Arguments come in image, title, chip, description order rather than field order. The two
     * image views share a type, as do the two text views, so a swapped pair still compiles.
     */
    public CardBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull AppCompatImageView cardImage,
            @NonNull AppCompatTextView cardTitle,
            @NonNull AppCompatImageView cardChip,
            @NonNull AppCompatTextView cardDescription) {
        this.cardImage = cardImage;
        this.cardTitle = cardTitle;
        this.cardChip = cardChip;
        this.cardDescription = cardDescription;
    }
}
