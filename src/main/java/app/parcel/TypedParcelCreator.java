/*
 * Rebuilds objects from Android Parcels and writes two of the same record types back out. One
 * creator class serves many types: the kind chosen at construction decides which branch
 * createFromParcel decodes and which element type newArray allocates. Most branches read
 * header-prefixed fields in a loop until the end bound from h2_2.h0 is reached. They dispatch on
 * each header's low 16 bits and hand any number they do not handle to h2_2.d0. The two static
 * writers emit the field numbers that the kind 10 and kind 15 readers look for.
 */
package app.parcel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.versionedparcelable.ParcelImpl;

import service.ServiceConfig;

import com.google.android.gms.internal.measurement.h2_2;

import java.util.ArrayList;

import registry.ActionRegistry;

import flags.ParcelFlag;

import intstate.IntArrayHolder;
import intstate.ParcelIntArrays;
import intstate.ParcelIntBool;

import events.BlobList;
import events.BlobRecord;
import events.BundleHolder;
import events.EventBundle;
import events.EventConfig;
import events.EventEntry;
import events.EventRecord;
import events.EventValue;
import events.IntList;
import events.LongTriple;
import events.TimedValue;

import holders.ConfigEntry;
import holders.IntentHolder;
import holders.StringListHolder;

import action.ActionInfo;

/**
 * Serves as the Parcelable.Creator for twenty record types, plus ParcelImpl for any other kind, so
 * a caller must build it with the kind that matches the data being read.
 */
public final class TypedParcelCreator implements Parcelable.Creator {
    /**
     * Set once in the constructor and never changed; createFromParcel and newArray both switch on
     * it, so the same instance always pairs a decoder with a matching array type.
     */
    public final int kind;

    public TypedParcelCreator(int kind) {
        this.kind = kind;
    }

    /**
     * Writes an EventEntry in the field layout that kind 10 of createFromParcel reads: name as
     * field 2, bundle as field 3, source as field 4 and time as field 5. Field 1 is never written.
     */
    public static void writeEventEntry(EventEntry eventEntry, Parcel parcel, int flags) {
        // The returned start value must be passed to finishHeader after all fields are written, so
        // every field write has to happen between these two calls.
        int start = ActionRegistry.beginHeader(parcel, 20293);
        ActionRegistry.writeString(parcel, 2, eventEntry.name);
        // The caller's flags are passed unchanged to the nested write.
        ActionRegistry.writeParcelable(parcel, 3, eventEntry.bundle, flags);
        ActionRegistry.writeString(parcel, 4, eventEntry.source);
        // Primitive fields get an explicit header with a size of 8 to match the eight bytes that
        // writeLong adds next; strings and parcelables go through helpers instead.
        ActionRegistry.writeFieldHeader(parcel, 5, 8);
        parcel.writeLong(eventEntry.time);
        // Closes the block opened by beginHeader using the saved start value; a field written
        // after this line would land outside the record.
        ActionRegistry.finishHeader(parcel, start);
    }

    /**
     * Writes an EventValue in the layout that kind 15 reads: version 1, name 2, time 3, long 4,
     * string 6, source 7, double 8. Field 5 is never written, so a round trip through kind 15
     * leaves its Float null.
     */
    public static void writeEventValue(EventValue eventValue, Parcel parcel) {
        int start = ActionRegistry.beginHeader(parcel, 20293);
        // The size of 4 matches the four bytes written by the writeInt of version that follows.
        ActionRegistry.writeFieldHeader(parcel, 1, 4);
        parcel.writeInt(eventValue.version);
        ActionRegistry.writeString(parcel, 2, eventValue.name);
        ActionRegistry.writeFieldHeader(parcel, 3, 8);
        parcel.writeLong(eventValue.time);
        Long l = eventValue.longValue;
        // A null longValue omits field 4 entirely rather than writing a placeholder, so the reader
        // keeps its own null default for that field.
        if (l != null) {
            ActionRegistry.writeFieldHeader(parcel, 4, 8);
            parcel.writeLong(l.longValue());
        }
        ActionRegistry.writeString(parcel, 6, eventValue.stringValue);
        ActionRegistry.writeString(parcel, 7, eventValue.source);
        Double d = eventValue.doubleValue;
        // Like the Long above, a null Double drops field 8 so the decoded EventValue gets a null
        // double; a non-null value is written as eight bytes after its header.
        if (d != null) {
            ActionRegistry.writeFieldHeader(parcel, 8, 8);
            parcel.writeDouble(d.doubleValue());
        }
        ActionRegistry.finishHeader(parcel, start);
    }

    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        // Declared outside the switch but assigned only by kind 0, where it holds the field 3
        // list; every other branch ignores it.
        ArrayList arrayList = null;
        switch (this.kind) {
            case 0:
                int h0 = h2_2.h0(parcel);
                Uri uri = null;
                Uri uri2 = null;
                // Each pass reads one header int and then hands it to a reader for that field, so
                // a reader must consume that field's payload or the next readInt would land
                // mid-field.
                while (parcel.dataPosition() < h0) {
                    int readInt = parcel.readInt();
                    // Only the low 16 bits of the header pick the field: a header int of
                    // 0x00100002 casts to 2 and fills uri2. Repeated fields simply overwrite the
                    // earlier value.
                    char c = (char) readInt;
                    if (c == 1) {
                        uri = (Uri) h2_2.p(parcel, readInt, Uri.CREATOR);
                    } else if (c == 2) {
                        uri2 = (Uri) h2_2.p(parcel, readInt, Uri.CREATOR);
                    } else if (c != 3) {
                        h2_2.d0(parcel, readInt);
                    } else {
                        arrayList = h2_2.t(parcel, readInt, StringHolder.CREATOR);
                    }
                }
                // Runs after the loop with the same bound h0 returned; every header-based kind
                // ends with this call before building its result.
                h2_2.v(parcel, h0);
                return new UriPair(uri, uri2, arrayList);
            case 1:
                int h02 = h2_2.h0(parcel);
                String str = null;
                while (parcel.dataPosition() < h02) {
                    int readInt2 = parcel.readInt();
                    // Only field 2 carries the string; field 1 or any other number goes to
                    // h2_2.d0, so str stays null when field 2 is absent.
                    if (((char) readInt2) != 2) {
                        h2_2.d0(parcel, readInt2);
                    } else {
                        str = h2_2.r(parcel, readInt2);
                    }
                }
                h2_2.v(parcel, h02);
                return new StringHolder(str);
            case 2:
                // The parcel goes to the ParcelFlag constructor first, and only then is one byte
                // read for flag, so flag comes from whatever follows what the constructor
                // consumed; non-zero means true.
                ParcelFlag parcelFlag = new ParcelFlag(parcel);
                parcelFlag.flag = parcel.readByte() != 0;
                return parcelFlag;
            case 3:
                // Three ints read in fixed order with no headers; the third becomes true only when
                // it equals exactly 1, so 2 or -1 both give false.
                ParcelIntBool parcelIntBool = new ParcelIntBool();
                parcelIntBool.primary = parcel.readInt();
                parcelIntBool.secondary = parcel.readInt();
                parcelIntBool.flag = parcel.readInt() == 1;
                return parcelIntBool;
            case 4:
                IntArrayHolder intArrayHolder = new IntArrayHolder();
                intArrayHolder.primary = parcel.readInt();
                intArrayHolder.secondary = parcel.readInt();
                intArrayHolder.flag = parcel.readInt() == 1;
                // A count that is zero or negative skips allocation, leaving values as the new
                // IntArrayHolder set it. A count of 3 allocates int[3] and fills it with
                // readIntArray.
                int readInt3 = parcel.readInt();
                if (readInt3 > 0) {
                    int[] iArr5 = new int[readInt3];
                    intArrayHolder.values = iArr5;
                    parcel.readIntArray(iArr5);
                }
                return intArrayHolder;
            case 5:
                ParcelIntArrays parcelIntArrays = new ParcelIntArrays();
                parcelIntArrays.primary = parcel.readInt();
                parcelIntArrays.secondary = parcel.readInt();
                // firstCount keeps the raw value even when it is zero or negative, though the
                // array is only allocated for positive counts; the second count and array follow
                // the same rule.
                int readInt4 = parcel.readInt();
                parcelIntArrays.firstCount = readInt4;
                if (readInt4 > 0) {
                    int[] iArr6 = new int[readInt4];
                    parcelIntArrays.firstValues = iArr6;
                    parcel.readIntArray(iArr6);
                }
                int readInt5 = parcel.readInt();
                parcelIntArrays.secondCount = readInt5;
                if (readInt5 > 0) {
                    int[] iArr7 = new int[readInt5];
                    parcelIntArrays.secondValues = iArr7;
                    parcel.readIntArray(iArr7);
                }
                parcelIntArrays.firstFlag = parcel.readInt() == 1;
                parcelIntArrays.secondFlag = parcel.readInt() == 1;
                parcelIntArrays.thirdFlag = parcel.readInt() == 1;
                // The trailing list is read with IntArrayHolder's class loader so elements written
                // as that type can be resolved.
                parcelIntArrays.holders = parcel.readArrayList(IntArrayHolder.class.getClassLoader());
                return parcelIntArrays;
            case 6:
                int h03 = h2_2.h0(parcel);
                long j = 0;
                long j2 = 0;
                int i3 = 0;
                while (parcel.dataPosition() < h03) {
                    int readInt6 = parcel.readInt();
                    char c2 = (char) readInt6;
                    if (c2 == 1) {
                        // Fields 1 and 3 both read longs and field 2 an int, and the constructor
                        // takes them as field 1, field 2, field 3 in that order.
                        j = h2_2.a0(parcel, readInt6);
                    } else if (c2 == 2) {
                        i3 = h2_2.Z(parcel, readInt6);
                    } else if (c2 != 3) {
                        h2_2.d0(parcel, readInt6);
                    } else {
                        j2 = h2_2.a0(parcel, readInt6);
                    }
                }
                h2_2.v(parcel, h03);
                return new LongTriple(j, i3, j2);
            case 7:
                int h04 = h2_2.h0(parcel);
                EventValue eventValue = null;
                EventEntry eventEntry = null;
                EventEntry eventEntry2 = null;
                EventEntry eventEntry3 = null;
                String str2 = null;
                String str3 = null;
                String str4 = null;
                boolean z8 = false;
                long j3 = 0;
                long j4 = 0;
                long j5 = 0;
                while (parcel.dataPosition() < h04) {
                    int readInt7 = parcel.readInt();
                    // Field 1 is not listed and falls to default along with any unknown number;
                    // fields 8, 10 and 12 each decode an EventEntry through its CREATOR.
                    switch ((char) readInt7) {
                        case 2:
                            str3 = h2_2.r(parcel, readInt7);
                            break;
                        case 3:
                            str4 = h2_2.r(parcel, readInt7);
                            break;
                        case 4:
                            eventValue = (EventValue) h2_2.p(parcel, readInt7, EventValue.CREATOR);
                            break;
                        case 5:
                            j3 = h2_2.a0(parcel, readInt7);
                            break;
                        case 6:
                            z8 = h2_2.X(parcel, readInt7);
                            break;
                        case 7:
                            str2 = h2_2.r(parcel, readInt7);
                            break;
                        case 8:
                            eventEntry = (EventEntry) h2_2.p(parcel, readInt7, EventEntry.CREATOR);
                            break;
                        case 9:
                            j4 = h2_2.a0(parcel, readInt7);
                            break;
                        case 10:
                            eventEntry2 = (EventEntry) h2_2.p(parcel, readInt7, EventEntry.CREATOR);
                            break;
                        case 11:
                            j5 = h2_2.a0(parcel, readInt7);
                            break;
                        case 12:
                            eventEntry3 = (EventEntry) h2_2.p(parcel, readInt7, EventEntry.CREATOR);
                            break;
                        default:
                            h2_2.d0(parcel, readInt7);
                            break;
                    }
                }
                h2_2.v(parcel, h04);
                // Constructor order differs from field numbers: it starts with fields 2, 3, 4, 5,
                // 6, then takes field 7's string before fields 8 to 12, so a change to the field
                // map must also change this argument order.
                return new EventRecord(str3, str4, eventValue, j3, z8, str2, eventEntry, j4, eventEntry2, j5, eventEntry3);
            case 8:
                int h05 = h2_2.h0(parcel);
                Bundle bundle = null;
                while (parcel.dataPosition() < h05) {
                    int readInt8 = parcel.readInt();
                    // This holder takes its Bundle from field 1, while kind 9 below takes its
                    // Bundle from field 2; the two layouts are not interchangeable.
                    if (((char) readInt8) != 1) {
                        h2_2.d0(parcel, readInt8);
                    } else {
                        bundle = h2_2.m(parcel, readInt8);
                    }
                }
                h2_2.v(parcel, h05);
                return new BundleHolder(bundle);
            case 9:
                int h06 = h2_2.h0(parcel);
                Bundle bundle2 = null;
                while (parcel.dataPosition() < h06) {
                    int readInt9 = parcel.readInt();
                    if (((char) readInt9) != 2) {
                        h2_2.d0(parcel, readInt9);
                    } else {
                        bundle2 = h2_2.m(parcel, readInt9);
                    }
                }
                h2_2.v(parcel, h06);
                return new EventBundle(bundle2);
            case 10:
                // Reads the layout produced by writeEventEntry: name 2, EventBundle 3, source 4,
                // time 5; a missing time stays 0 and missing strings stay null.
                int h07 = h2_2.h0(parcel);
                long j6 = 0;
                String str5 = null;
                EventBundle eventBundle = null;
                String str6 = null;
                while (parcel.dataPosition() < h07) {
                    int readInt10 = parcel.readInt();
                    char c3 = (char) readInt10;
                    if (c3 == 2) {
                        str5 = h2_2.r(parcel, readInt10);
                    } else if (c3 == 3) {
                        eventBundle = (EventBundle) h2_2.p(parcel, readInt10, EventBundle.CREATOR);
                    } else if (c3 == 4) {
                        str6 = h2_2.r(parcel, readInt10);
                    } else if (c3 != 5) {
                        h2_2.d0(parcel, readInt10);
                    } else {
                        j6 = h2_2.a0(parcel, readInt10);
                    }
                }
                h2_2.v(parcel, h07);
                return new EventEntry(str5, eventBundle, str6, j6);
            case 11:
                int h08 = h2_2.h0(parcel);
                int i4 = 0;
                long j7 = 0;
                String str7 = null;
                while (parcel.dataPosition() < h08) {
                    int readInt11 = parcel.readInt();
                    char c4 = (char) readInt11;
                    if (c4 == 1) {
                        str7 = h2_2.r(parcel, readInt11);
                    } else if (c4 == 2) {
                        j7 = h2_2.a0(parcel, readInt11);
                    } else if (c4 != 3) {
                        h2_2.d0(parcel, readInt11);
                    } else {
                        // Field 3 holds the int, yet it is passed first to TimedValue, ahead of
                        // field 1's string and field 2's long.
                        i4 = h2_2.Z(parcel, readInt11);
                    }
                }
                h2_2.v(parcel, h08);
                return new TimedValue(i4, str7, j7);
            case 12:
                int h09 = h2_2.h0(parcel);
                long j8 = 0;
                long j9 = 0;
                int i5 = 0;
                String str8 = null;
                Bundle bundle3 = null;
                byte[] bArr = null;
                String str9 = null;
                while (parcel.dataPosition() < h09) {
                    int readInt12 = parcel.readInt();
                    switch ((char) readInt12) {
                        case 1:
                            j8 = h2_2.a0(parcel, readInt12);
                            break;
                        case 2:
                            // For the byte field, b0's result is saved with the position just
                            // after the header; zero means the field carries no array and bArr is
                            // null.
                            int b0 = h2_2.b0(parcel, readInt12);
                            int dataPosition = parcel.dataPosition();
                            if (b0 != 0) {
                                bArr = parcel.createByteArray();
                                // The position is set to the saved start plus b0 instead of
                                // trusting how far createByteArray moved, so the loop's next
                                // readInt begins at the field's end.
                                parcel.setDataPosition(dataPosition + b0);
                                break;
                            } else {
                                bArr = null;
                                break;
                            }
                        case 3:
                            str8 = h2_2.r(parcel, readInt12);
                            break;
                        case 4:
                            bundle3 = h2_2.m(parcel, readInt12);
                            break;
                        case 5:
                            i5 = h2_2.Z(parcel, readInt12);
                            break;
                        case 6:
                            j9 = h2_2.a0(parcel, readInt12);
                            break;
                        case 7:
                            str9 = h2_2.r(parcel, readInt12);
                            break;
                        default:
                            h2_2.d0(parcel, readInt12);
                            break;
                    }
                }
                h2_2.v(parcel, h09);
                return new BlobRecord(j8, bArr, str8, bundle3, i5, j9, str9);
            case 13:
                int h010 = h2_2.h0(parcel);
                ArrayList arrayList2 = null;
                while (parcel.dataPosition() < h010) {
                    int readInt13 = parcel.readInt();
                    if (((char) readInt13) != 1) {
                        h2_2.d0(parcel, readInt13);
                    } else {
                        // Field 1 is a hand-decoded int list: a count, then that many ints boxed
                        // into an ArrayList; a count of zero or less yields an empty list, while a
                        // zero from b0 yields null.
                        int b02 = h2_2.b0(parcel, readInt13);
                        int dataPosition2 = parcel.dataPosition();
                        if (b02 != 0) {
                            ArrayList arrayList3 = new ArrayList();
                            int readInt14 = parcel.readInt();
                            for (int i6 = 0; i6 < readInt14; i6++) {
                                arrayList3.add(Integer.valueOf(parcel.readInt()));
                            }
                            // As with the byte array, the position jumps to start plus b02 so any
                            // bytes beyond the counted ints are stepped over before the next
                            // header.
                            parcel.setDataPosition(dataPosition2 + b02);
                            arrayList2 = arrayList3;
                        } else {
                            arrayList2 = null;
                        }
                    }
                }
                h2_2.v(parcel, h010);
                return new IntList(arrayList2);
            case 14:
                int h011 = h2_2.h0(parcel);
                ArrayList arrayList4 = null;
                while (parcel.dataPosition() < h011) {
                    int readInt15 = parcel.readInt();
                    if (((char) readInt15) != 1) {
                        h2_2.d0(parcel, readInt15);
                    } else {
                        // Field 1 holds a list of BlobRecord decoded through BlobRecord.CREATOR,
                        // which lets kind 14 wrap many kind 12 records.
                        arrayList4 = h2_2.t(parcel, readInt15, BlobRecord.CREATOR);
                    }
                }
                h2_2.v(parcel, h011);
                return new BlobList(arrayList4);
            case 15:
                int h012 = h2_2.h0(parcel);
                int i7 = 0;
                String str10 = null;
                long j10 = 0;
                Long l = null;
                Float f = null;
                String str11 = null;
                String str12 = null;
                Double d = null;
                // Fields 4, 5 and 8 are nullable boxed values, and a missing or zero-length field
                // leaves them null. Field 1 defaults to 0, and absent strings stay null.
                while (parcel.dataPosition() < h012) {
                    int readInt16 = parcel.readInt();
                    switch ((char) readInt16) {
                        case 1:
                            i7 = h2_2.Z(parcel, readInt16);
                            break;
                        case 2:
                            str10 = h2_2.r(parcel, readInt16);
                            break;
                        case 3:
                            j10 = h2_2.a0(parcel, readInt16);
                            break;
                        case 4:
                            // A non-zero b0 result means a value is present; j0 is then given 8,
                            // the width of the long read next, and field 5 gives it 4 for the
                            // float.
                            int b03 = h2_2.b0(parcel, readInt16);
                            if (b03 != 0) {
                                h2_2.j0(parcel, b03, 8);
                                l = Long.valueOf(parcel.readLong());
                                break;
                            } else {
                                l = null;
                                break;
                            }
                        case 5:
                            int b04 = h2_2.b0(parcel, readInt16);
                            if (b04 != 0) {
                                h2_2.j0(parcel, b04, 4);
                                f = Float.valueOf(parcel.readFloat());
                                break;
                            } else {
                                f = null;
                                break;
                            }
                        case 6:
                            str11 = h2_2.r(parcel, readInt16);
                            break;
                        case 7:
                            str12 = h2_2.r(parcel, readInt16);
                            break;
                        case 8:
                            int b05 = h2_2.b0(parcel, readInt16);
                            if (b05 != 0) {
                                h2_2.j0(parcel, b05, 8);
                                d = Double.valueOf(parcel.readDouble());
                                break;
                            } else {
                                d = null;
                                break;
                            }
                        default:
                            h2_2.d0(parcel, readInt16);
                            break;
                    }
                }
                h2_2.v(parcel, h012);
                return new EventValue(i7, str10, j10, l, f, str11, str12, d);
            case 16:
                int h013 = h2_2.h0(parcel);
                // Four strings default to empty, not null, and several numbers and flags have
                // non-zero defaults, so a parcel that omits those fields still yields non-null
                // strings and these starting values.
                String str13 = "";
                String str14 = "";
                String str16 = "";
                String str17 = "";
                String str15 = null;
                String str18 = null;
                String str19 = null;
                String str20 = null;
                String str21 = null;
                String str22 = null;
                String str23 = null;
                String str24 = null;
                ArrayList<String> arrayList5 = null;
                Boolean bool = null;
                long j11 = 0;
                long j12 = 0;
                long j13 = 0;
                long j14 = 0;
                long j15 = 0;
                long j16 = 0;
                long j17 = 0;
                // Defaults to -2147483648 rather than 0 when field 11 is absent, so 0 and a
                // missing field remain distinguishable.
                long j19 = -2147483648L;
                // Defaults to 100 when field 30 is absent; z9 and z11 likewise start true and
                // change only when fields 9 or 16 are present.
                int i8 = 100;
                int i11 = 0;
                int i14 = 0;
                int i15 = 0;
                boolean z9 = true;
                boolean z10 = false;
                boolean z11 = true;
                boolean z12 = false;
                boolean z14 = false;
                while (parcel.dataPosition() < h013) {
                    int readInt17 = parcel.readInt();
                    // Field numbers 13, 17, 19, 20, 24 and 33 have no case and go to default, as
                    // does any number above 38.
                    switch ((char) readInt17) {
                        case 2:
                            str18 = h2_2.r(parcel, readInt17);
                            break;
                        case 3:
                            str19 = h2_2.r(parcel, readInt17);
                            break;
                        case 4:
                            str20 = h2_2.r(parcel, readInt17);
                            break;
                        case 5:
                            str21 = h2_2.r(parcel, readInt17);
                            break;
                        case 6:
                            j11 = h2_2.a0(parcel, readInt17);
                            break;
                        case 7:
                            j12 = h2_2.a0(parcel, readInt17);
                            break;
                        case 8:
                            str22 = h2_2.r(parcel, readInt17);
                            break;
                        case 9:
                            z9 = h2_2.X(parcel, readInt17);
                            break;
                        case 10:
                            z10 = h2_2.X(parcel, readInt17);
                            break;
                        case 11:
                            j19 = h2_2.a0(parcel, readInt17);
                            break;
                        case 12:
                            str23 = h2_2.r(parcel, readInt17);
                            break;
                        case 14:
                            j13 = h2_2.a0(parcel, readInt17);
                            break;
                        case 15:
                            i11 = h2_2.Z(parcel, readInt17);
                            break;
                        case 16:
                            z11 = h2_2.X(parcel, readInt17);
                            break;
                        case 18:
                            z12 = h2_2.X(parcel, readInt17);
                            break;
                        case 21:
                            // A present field 21 is read as an int of width 4, and any non-zero
                            // value becomes Boolean.TRUE. A zero result from b0 keeps bool null,
                            // giving three states.
                            int b06 = h2_2.b0(parcel, readInt17);
                            if (b06 != 0) {
                                h2_2.j0(parcel, b06, 4);
                                bool = Boolean.valueOf(parcel.readInt() != 0);
                                break;
                            } else {
                                bool = null;
                                break;
                            }
                        case 22:
                            j14 = h2_2.a0(parcel, readInt17);
                            break;
                        case 23:
                            int b07 = h2_2.b0(parcel, readInt17);
                            int dataPosition3 = parcel.dataPosition();
                            if (b07 != 0) {
                                // createStringArrayList reads the list, then the position is reset
                                // to start plus b07, so the next header is found at the field's
                                // end.
                                arrayList5 = parcel.createStringArrayList();
                                parcel.setDataPosition(dataPosition3 + b07);
                                break;
                            } else {
                                arrayList5 = null;
                                break;
                            }
                        case 25:
                            str13 = h2_2.r(parcel, readInt17);
                            break;
                        case 26:
                            str14 = h2_2.r(parcel, readInt17);
                            break;
                        case 27:
                            str15 = h2_2.r(parcel, readInt17);
                            break;
                        case 28:
                            z14 = h2_2.X(parcel, readInt17);
                            break;
                        case 29:
                            j15 = h2_2.a0(parcel, readInt17);
                            break;
                        case 30:
                            i8 = h2_2.Z(parcel, readInt17);
                            break;
                        case 31:
                            str16 = h2_2.r(parcel, readInt17);
                            break;
                        case 32:
                            i15 = h2_2.Z(parcel, readInt17);
                            break;
                        case 34:
                            j16 = h2_2.a0(parcel, readInt17);
                            break;
                        case 35:
                            str24 = h2_2.r(parcel, readInt17);
                            break;
                        case 36:
                            str17 = h2_2.r(parcel, readInt17);
                            break;
                        case 37:
                            j17 = h2_2.a0(parcel, readInt17);
                            break;
                        case 38:
                            i14 = h2_2.Z(parcel, readInt17);
                            break;
                        default:
                            h2_2.d0(parcel, readInt17);
                            break;
                    }
                }
                h2_2.v(parcel, h013);
                // The 31 constructor arguments follow neither declaration order nor field numbers;
                // field 25 (str13) sits in 19th place. Any new field must be slotted into this
                // list by position.
                return new EventConfig(str18, str19, str20, str21, j11, j12, str22, z9, z10, j19, str23, j13, i11, z11, z12, bool, j14, arrayList5, str13, str14, str15, z14, j15, i8, str16, i15, j16, str24, str17, j17, i14);
            case 17:
                int h014 = h2_2.h0(parcel);
                int i16 = 0;
                Intent intent = null;
                int i17 = 0;
                while (parcel.dataPosition() < h014) {
                    int readInt18 = parcel.readInt();
                    char c5 = (char) readInt18;
                    // Fields 1 and 2 are ints passed first and second, and field 3 decodes an
                    // Intent through Intent.CREATOR; anything else goes to h2_2.d0.
                    if (c5 == 1) {
                        i16 = h2_2.Z(parcel, readInt18);
                    } else if (c5 == 2) {
                        i17 = h2_2.Z(parcel, readInt18);
                    } else if (c5 != 3) {
                        h2_2.d0(parcel, readInt18);
                    } else {
                        intent = (Intent) h2_2.p(parcel, readInt18, Intent.CREATOR);
                    }
                }
                h2_2.v(parcel, h014);
                return new IntentHolder(i16, i17, intent);
            case 18:
                int h015 = h2_2.h0(parcel);
                String str29 = null;
                ArrayList<String> arrayList6 = null;
                while (parcel.dataPosition() < h015) {
                    int readInt19 = parcel.readInt();
                    char c6 = (char) readInt19;
                    if (c6 == 1) {
                        // Field 1 is a string list, bounded like the list in kind 16, with a zero
                        // b0 result giving null; field 2 is the string, which is passed first to
                        // StringListHolder.
                        int b08 = h2_2.b0(parcel, readInt19);
                        int dataPosition4 = parcel.dataPosition();
                        if (b08 != 0) {
                            arrayList6 = parcel.createStringArrayList();
                            parcel.setDataPosition(dataPosition4 + b08);
                        } else {
                            arrayList6 = null;
                        }
                    } else if (c6 != 2) {
                        h2_2.d0(parcel, readInt19);
                    } else {
                        str29 = h2_2.r(parcel, readInt19);
                    }
                }
                h2_2.v(parcel, h015);
                return new StringListHolder(str29, arrayList6);
            case 19:
                int h016 = h2_2.h0(parcel);
                int i18 = 0;
                ActionInfo actionInfo = null;
                ServiceConfig serviceConfig = null;
                while (parcel.dataPosition() < h016) {
                    int readInt20 = parcel.readInt();
                    char c7 = (char) readInt20;
                    // Field 1 gives the int, field 2 an ActionInfo and field 3 a ServiceConfig,
                    // each decoded through its own CREATOR and passed in field order.
                    if (c7 == 1) {
                        i18 = h2_2.Z(parcel, readInt20);
                    } else if (c7 == 2) {
                        actionInfo = (ActionInfo) h2_2.p(parcel, readInt20, ActionInfo.CREATOR);
                    } else if (c7 != 3) {
                        h2_2.d0(parcel, readInt20);
                    } else {
                        serviceConfig = (ServiceConfig) h2_2.p(parcel, readInt20, ServiceConfig.CREATOR);
                    }
                }
                h2_2.v(parcel, h016);
                return new ConfigEntry(i18, actionInfo, serviceConfig);
            default:
                // Any kind outside 0 to 19 hands the whole parcel to ParcelImpl, and newArray
                // matches this by returning a ParcelImpl array.
                return new ParcelImpl(parcel);
        }
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        switch (this.kind) {
            case 0:
                return new UriPair[size];
            case 1:
                return new StringHolder[size];
            case 2:
                return new ParcelFlag[size];
            case 3:
                return new ParcelIntBool[size];
            case 4:
                return new IntArrayHolder[size];
            case 5:
                return new ParcelIntArrays[size];
            case 6:
                return new LongTriple[size];
            case 7:
                return new EventRecord[size];
            case 8:
                return new BundleHolder[size];
            case 9:
                return new EventBundle[size];
            case 10:
                return new EventEntry[size];
            case 11:
                return new TimedValue[size];
            case 12:
                return new BlobRecord[size];
            case 13:
                return new IntList[size];
            case 14:
                return new BlobList[size];
            case 15:
                return new EventValue[size];
            case 16:
                return new EventConfig[size];
            case 17:
                return new IntentHolder[size];
            case 18:
                return new StringListHolder[size];
            case 19:
                return new ConfigEntry[size];
            default:
                return new ParcelImpl[size];
        }
    }
}
