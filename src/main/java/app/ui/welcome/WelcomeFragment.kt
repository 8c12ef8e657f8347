/*
 * Inflates the welcome layout through the Logger2 binding, routes the yes button to this
 * fragment's click handler and hides the host's header and bottom layout. A click on btnYes stores
 * "welcomeFragmentShowHistory" as true, runs the a_2 transaction calls on this fragment, then asks
 * MainActivity to show a new PlayAppFragment.
 */
package app.ui.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.a_2

import app.mobile.WebViewHelper
import app.ui.main.PlayAppFragment

import com.obdafen.android.R
import com.obdafen.android.ui.main.MainActivity

import dagger.hilt.android.AndroidEntryPoint

import databinding.Logger2

/**
 * WelcomeFragment shows the welcome screen; when the user clicks the yes button
 * it remembers that the welcome was shown, removes itself and opens the PlayAppFragment.
 * **/
@AndroidEntryPoint
class WelcomeFragment : Fragment(), View.OnClickListener {
  /**
   * Assigned in onCreateView, and reading it before that throws because it is lateinit.
   */
  private lateinit var binding: Logger2

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    binding = Logger2.inflate(inflater)
    return binding.root
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    // This cast and the one in onClick assume MainActivity hosts the fragment; any other host
    // throws ClassCastException.
    binding.btnYes.setOnClickListener(this)
    (activity as MainActivity).setHeaderBottomLayout(View.GONE)
  }

  override fun onClick(button: View?) {
    when(button?.id){
      R.id.btnYes -> {
        // The `!!` cannot fail here, because a null button gives a null id, which never matches
        // btnYes.
        val context = button!!.context

        WebViewHelper.getSharedUtils(context).putBoolean("welcomeFragmentShowHistory", true)
        val supportFragmentManager = f()
        val transaction = a_2(supportFragmentManager)
        transaction.i(this)
        transaction.e()
        (activity as MainActivity).setFragment(PlayAppFragment(),"")
      }
    }
  }

}
