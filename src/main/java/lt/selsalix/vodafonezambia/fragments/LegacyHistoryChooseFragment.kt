/*
 * Offers a menu of usage-history categories (voice, data, SMS) and opens LegacyHistoryFragment for
 * the one chosen. On the GHANA flavor the menu is skipped, and the history fragment opens at once
 * with no category set. The rows slide up in a staggered sequence on each resume. They slide back
 * down when the base fragment reports finishing, and FragmentFinishedEvent is posted after the
 * last row leaves.
 */
package lt.selsalix.vodafonezambia.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import lt.selsalix.vodafonezambia.BaseFragment
import lt.selsalix.vodafonezambia.R
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent
import lt.selsalix.vodafonezambia.models.Categories
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils
import lt.selsalix.vodafonezambia.utils.Flavors
import lt.selsalix.vodafonezambia.utils.TrackerUtils

import org.greenrobot.eventbus.EventBus

class LegacyHistoryChooseFragment : BaseFragment() {

    override fun getLayoutId(): Int =
        R.layout.fragment_usage_choose

    override fun getFragmentWeight(): BaseFragment.Weights =
        BaseFragment.Weights.THIRD

    init {
        // Set in the initializer, so the flag already holds before onCreateView or any other
        // lifecycle callback runs.
        isRootThirdFragment = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = super.onCreateView(inflater, container, savedInstanceState)

        // Only GHANA replaces this screen straight away, with a LegacyHistoryFragment whose
        // category is left at its default; every other flavor falls through the empty branch and
        // keeps the chooser. The view is still inflated and returned in both cases.
        when (Flavors.current()) {
            Flavors.GHANA -> {
                val f = LegacyHistoryFragment()
                changeFragment(f)
            }

            else -> {

            }
        }

        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout>(R.id.usageChooseVoice).setOnClickListener { showUsageHistory(Categories.VOICE) }
        // The combined voice-and-SMS row is hidden, so its listener fires only if the row is shown
        // again.
        requireView().findViewById<LinearLayout>(R.id.usageChooseVoiceSms).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.usageChooseVoiceSms).setOnClickListener { showUsageHistory(Categories.VOICESMS) }
        requireView().findViewById<LinearLayout>(R.id.usageChooseData).setOnClickListener { showUsageHistory(Categories.DATA) }
        requireView().findViewById<LinearLayout>(R.id.usageChooseSms).setOnClickListener { showUsageHistory(Categories.SMS) }
        requireView().findViewById<TextView>(R.id.usageChooseCancel).setOnClickListener { removeFragment() }
    }

    /**
     * Builds a fresh history fragment for each tap and sets its category before handing it to
     * changeFragment, so the category is already set when the new fragment starts.
     */
    private fun showUsageHistory(category: Categories) {
        val f = LegacyHistoryFragment()
        f.category = category
        changeFragment(f)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen replays the entrance from the
        // off-screen offset.
        animateUp()
    }

    override fun getTrackScreenName(): String {
        return TrackerUtils.FRAGMENT_USAGE_CHOOSE
    }

    /**
     * Moves each row down by the screen offset, converted to Float for translationY. It then
     * brings them back to 0 over 500 ms in 100 ms steps: title at 0, voice at 100, SMS at 200,
     * data at 300 and cancel at 500, so the last row arrives at 1000 ms.
     */
    private fun animateUp() {
        val translation = CustomAnimationUtils.getAmountOfScreen(activity, 1f, true).toFloat()

        requireView().findViewById<TextView>(R.id.usageChooseTitle).translationY = translation
        requireView().findViewById<LinearLayout>(R.id.usageChooseVoice).translationY = translation
        requireView().findViewById<LinearLayout>(R.id.usageChooseSms).translationY = translation
        requireView().findViewById<LinearLayout>(R.id.usageChooseData).translationY = translation
        requireView().findViewById<LinearLayout>(R.id.usageChooseVoiceSms).translationY = translation
        requireView().findViewById<TextView>(R.id.usageChooseCancel).translationY = translation

        requireView().findViewById<TextView>(R.id.usageChooseTitle).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(0)
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseVoice).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(100)
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseSms).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(200)
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseData).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(300)
                .start()

        requireView().findViewById<TextView>(R.id.usageChooseCancel).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(500)
                .start()
    }

    /**
     * Mirrors animateUp: cancel leaves first and the title last, delayed 500 ms and ending at 1000
     * ms. The title's end action posts FragmentFinishedEvent with newFragment only once all rows
     * are off screen.
     */
    private fun animateDown(newFragment: BaseFragment?) {
        val translation = CustomAnimationUtils.getAmountOfScreen(activity, 1f, true).toFloat()

        requireView().findViewById<TextView>(R.id.usageChooseTitle).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(500)
                .withEndAction { EventBus.getDefault().post(FragmentFinishedEvent(newFragment)) }
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseVoice).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(400)
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseSms).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(300)
                .start()

        requireView().findViewById<LinearLayout>(R.id.usageChooseData).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(200)
                .start()

        requireView().findViewById<TextView>(R.id.usageChooseCancel).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(0)
                .start()
    }

    override fun onFragmentFinish(newFragment: BaseFragment?) {
        animateDown(newFragment)
    }
}
