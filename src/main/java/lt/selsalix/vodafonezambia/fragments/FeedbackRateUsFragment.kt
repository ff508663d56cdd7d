/*
 * Shows a feedback form where the user picks a one-to-five star rating and writes a comment,
 * prefilled from the feedback the server already holds. The views slide up from below in a
 * staggered sequence on resume. They slide back down when the base fragment reports finishing, and
 * the finish event is posted only after the last view has left. FeedbackSubmitClickListener
 * receives this fragment, and onFeedback then routes by the submitted rating to a help screen, to
 * closing, or to a dialog offering to rate the app in the store.
 */
package lt.selsalix.vodafonezambia.fragments

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.crashlytics.android.Crashlytics
import com.selsalix.ridesharerewrite.ui.view.CustomRatingBar

import lt.selsalix.vodafonezambia.BaseFragment
import lt.selsalix.vodafonezambia.BuildConfig
import lt.selsalix.vodafonezambia.R
import lt.selsalix.vodafonezambia.event.FragmentFinishedEvent
import lt.selsalix.vodafonezambia.models.BaseModel
import lt.selsalix.vodafonezambia.models.PostFeedbackBody
import lt.selsalix.vodafonezambia.utils.CustomAnimationUtils
import lt.selsalix.vodafonezambia.utils.TrackerUtils
import lt.selsalix.vodafonezambia.views.LoadingButton
import lt.selsalix.vodafonezambia.webservice.Api
import lt.selsalix.vodafonezambia.webservice.MyCallback

import org.greenrobot.eventbus.EventBus

import retrofit.client.Response

class FeedbackRateUsFragment : BaseFragment() {

    /**
     * Kept from onCreateView so onResume can reach the inflated view tree; it is null until the
     * view is created.
     */
    private var rootView: View? = null

    override fun getLayoutId(): Int =
        R.layout.fragment_feedback_rate_us

    override fun getFragmentWeight(): BaseFragment.Weights =
        BaseFragment.Weights.THIRD

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = super.onCreateView(inflater, container, savedInstanceState)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<TextView>(R.id.feedbackUsCancel).setOnClickListener({ removeFragment() })
        requireView().findViewById<LoadingButton>(R.id.feedbackUsSubmit).setOnClickListener(FeedbackSubmitClickListener(this@FeedbackRateUsFragment))

        // Each star count from 1 to 5 swaps in its own caption under the bar; any other value
        // leaves the current caption unchanged.
        requireView().findViewById<CustomRatingBar>(R.id.feedbackUsRatingBar).setOnStarsSelectedListener {
            when (it) {
                1 -> requireView().findViewById<TextView>(R.id.feedbackUsRatingText).setText(R.string.feedback_ratingComment_1)
                2 -> requireView().findViewById<TextView>(R.id.feedbackUsRatingText).setText(R.string.feedback_ratingComment_2)
                3 -> requireView().findViewById<TextView>(R.id.feedbackUsRatingText).setText(R.string.feedback_ratingComment_3)
                4 -> requireView().findViewById<TextView>(R.id.feedbackUsRatingText).setText(R.string.feedback_ratingComment_4)
                5 -> requireView().findViewById<TextView>(R.id.feedbackUsRatingText).setText(R.string.feedback_ratingComment_5)
            }
        }

        // Fetches the previously stored feedback so the form opens prefilled; only success is
        // handled here, so a failed request leaves the form empty.
        Api.services.getFeedback(object : MyCallback<BaseModel<PostFeedbackBody>>() {
            override fun success(feedbackModel: BaseModel<PostFeedbackBody>, response: Response?) {
                super.success(feedbackModel, response)
                // The response can arrive after the view is gone, where requireView throws, and a
                // non-numeric rating makes Integer.valueOf throw; either way the error is logged
                // to Crashlytics and the rest of the prefill is skipped.
                try {
                    requireView().findViewById<EditText>(R.id.feedbackUsComment).setText(feedbackModel.data.comment)
                    requireView().findViewById<CustomRatingBar>(R.id.feedbackUsRatingBar).selectStars(Integer.valueOf(feedbackModel.data.rating))
                } catch (e: Exception) {
                    Crashlytics.logException(e)
                }

            }
        })
    }

    /**
     * Picks the next step from the rating string: 1 or 2 opens HelpFragment, 3 only closes, 4 or 5
     * asks for a store review, so "4" shows the dialog. Values outside 1..5 match no branch and
     * nothing happens, and a non-numeric rating throws NumberFormatException, which is logged.
     */
    fun onFeedback(feedbackModel: PostFeedbackBody) {
        try {
            when (Integer.valueOf(feedbackModel.rating)) {
                1, 2 -> changeFragment(HelpFragment())
                3 -> removeFragment()
                4, 5 -> showRateOnPlayStoreDialog()
            }
        } catch (e: Exception) {
            Crashlytics.logException(e)
        }

    }

    /**
     * However the dialog closes (yes, no or back), the dismiss listener removes this fragment.
     */
    private fun showRateOnPlayStoreDialog() {
        val adb = AlertDialog.Builder(context)
        adb.setTitle(R.string.feedback_rateApp_dialog_title)
        adb.setMessage(R.string.feedback_rateApp_dialog_message)
        adb.setPositiveButton(R.string.feedback_rateApp_dialog_yes) { dialog, which ->
            val appPackageName = BuildConfig.APPLICATION_ID
            // The market: scheme opens the store app directly; if nothing on the device handles
            // it, startActivity throws ActivityNotFoundException and the same listing opens as a
            // web page instead.
            try {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$appPackageName")))
            } catch (anfe: android.content.ActivityNotFoundException) {
                startActivity(Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")))
            }
        }
        adb.setNegativeButton(R.string.feedback_rateApp_dialog_no, FeedbackNoClickListener())
        val ad = adb.create()
        ad.setOnDismissListener { removeFragment() }
        ad.show()
    }

    override fun onResume() {
        super.onResume()
        // Defers animateUp until the next global layout of the view; the listener removes itself
        // first so that later layouts don't replay the entrance.
        rootView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                rootView?.viewTreeObserver?.removeGlobalOnLayoutListener(this)
                animateUp()
            }
        })
    }

    override fun onFragmentFinish(newFragment: BaseFragment?) {
        animateDown(newFragment)
    }

    /**
     * Moves every view down by the same screen offset, then brings each back to 0 over 500 ms,
     * starting 200 ms apart from top to bottom: the title starts at 0 ms and cancel at 800 ms, so
     * the entrance ends at 1300 ms.
     */
    private fun animateUp() {
        val translation = CustomAnimationUtils.getAmountOfScreen(activity, 1f, true)

        requireView().findViewById<TextView>(R.id.feedbackUsTitle).translationY = translation
        requireView().findViewById<TextView>(R.id.feedbackUsSubtitle).translationY = translation
        requireView().findViewById<LinearLayout>(R.id.feedbackUsCommentBlock).translationY = translation
        requireView().findViewById<LoadingButton>(R.id.feedbackUsSubmit).translationY = translation
        requireView().findViewById<TextView>(R.id.feedbackUsCancel).translationY = translation

        requireView().findViewById<TextView>(R.id.feedbackUsTitle).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(0)
                .start()

        requireView().findViewById<TextView>(R.id.feedbackUsSubtitle).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(200)
                .start()

        requireView().findViewById<LinearLayout>(R.id.feedbackUsCommentBlock).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(400)
                .start()

        requireView().findViewById<LoadingButton>(R.id.feedbackUsSubmit).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(600)
                .start()

        requireView().findViewById<TextView>(R.id.feedbackUsCancel).animate().translationY(0f)
                .setDuration(500)
                .setStartDelay(800)
                .start()
    }

    /**
     * Reverses animateUp: cancel leaves first and the title last, starting at 800 ms and ending at
     * 1300 ms.
     */
    private fun animateDown(newFragment: BaseFragment?) {
        val translation = CustomAnimationUtils.getAmountOfScreen(activity, 1f, true)

        // The title finishes last, so its end action posts FragmentFinishedEvent only after every
        // view is off screen; the event carries newFragment, which may be null.
        requireView().findViewById<TextView>(R.id.feedbackUsTitle).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(800)
                .withEndAction { EventBus.getDefault().post(FragmentFinishedEvent(newFragment)) }
                .start()

        requireView().findViewById<TextView>(R.id.feedbackUsSubtitle).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(600)
                .start()

        requireView().findViewById<LinearLayout>(R.id.feedbackUsCommentBlock).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(400)
                .start()

        requireView().findViewById<LoadingButton>(R.id.feedbackUsSubmit).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(200)
                .start()

        requireView().findViewById<TextView>(R.id.feedbackUsCancel).animate().translationY(translation)
                .setDuration(500)
                .setStartDelay(0)
                .start()
    }

    override fun getTrackScreenName(): String {
        return TrackerUtils.FRAGMENT_FEEDBACK
    }

}
