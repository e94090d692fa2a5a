/*
 * Shows one practice question with up to four options and grades the first tap. A right tap turns
 * its row green, records the choice, marks the question practiced in the activity-wide
 * QuizViewModel, then either plays a success sound or calls onCorrect at once. A wrong tap turns
 * it red, shows the right row in green, shakes and vibrates, flags the question for the quiz, and
 * turns the right row into a next-question button. The question arrives in the arguments bundle
 * set by getInstance. The sound's descriptor is opened in onCreateView, its player is prepared in
 * onViewCreated, and both are released in onDestroyView.
 */
package com.norvono.dmvapp.ui.practice

import android.content.Context
import android.graphics.drawable.Drawable
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.CycleInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.norvono.dmvapp.R
import com.norvono.dmvapp.model.PracticeQuestion
import com.norvono.dmvapp.ui.quiz.QuizViewModel
import com.norvono.dmvapp.util.PreferenceUtil
import com.norvono.dmvapp.util.Utils

class PracticeQuestionFragment : Fragment() {
    /**
     * Prepared asynchronously once per view; the completion handler in playSuccess releases it
     * after the single play.
     */
    private var mediaPlayer: MediaPlayer? = null
    private var successSound: AssetFileDescriptor? = null
    private var correctTickListener: CorrectTickListener? = null
    private lateinit var practiceQuestion: PracticeQuestion
    private lateinit var viewModel: QuizViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment must be created through getInstance, because the !! throws when the
        // arguments lack the question.
        practiceQuestion = requireArguments().getParcelable(keyQuestion)!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_practice, null)
        val tvQuestion: TextView = view.findViewById<TextView>(R.id.tvQuestion)
        tvQuestion.text = "Q. " + practiceQuestion.question
        successSound = context?.getResources()?.openRawResourceFd(R.raw.success)
        val llOption1: View = view.findViewById(R.id.llOption1)
        val llOption2: View = view.findViewById(R.id.llOption2)
        val llOption3: View = view.findViewById(R.id.llOption3)
        val llOption4: View = view.findViewById(R.id.llOption4)
        // Array order matches the indexes of practiceQuestion.options, so position i here is
        // option i and answer - 1 picks the right row.
        val options: Array<View> = arrayOf<View>(llOption1, llOption2, llOption3, llOption4)
        // Scoped to the activity, so every page of the pager shares one QuizViewModel.
        viewModel = ViewModelProviders.of(requireActivity()).get(QuizViewModel::class.java)
        val tvOption1: TextView = view.findViewById(R.id.tvOption1)
        // The question needs at least four options; get(3) throws on a shorter list.
        tvOption1.text = practiceQuestion.options.get(0)
        val tvOption2: TextView = view.findViewById(R.id.tvOption2)
        tvOption2.text = practiceQuestion.options.get(1)
        val tvOption3: TextView = view.findViewById(R.id.tvOption3)
        tvOption3.text = practiceQuestion.options.get(2)
        val tvOption4: TextView = view.findViewById(R.id.tvOption4)
        tvOption4.text = practiceQuestion.options.get(3)
        var index = 0
        for (option in options) {
            // Copied into a val so each listener keeps its own position rather than the loop
            // counter's final value of 4.
            val finalIndex = index
            // The answer is 1-based: with answer 3, index 2 (llOption3) gets the correct-tap
            // handler and the other three get the wrong-tap handler.
            if (index == practiceQuestion.answer - 1) {
                option.setOnClickListener(View.OnClickListener {
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.green
                        )
                    )
                    // Stores the 0-based index of the tapped row.
                    practiceQuestion.markedOption = finalIndex
                    // The contains check keeps a question from appearing twice in the viewed list
                    // across repeated visits.
                    if (!PracticeHolder.viewedList.contains(practiceQuestion)) {
                        PracticeHolder.viewedList.add(practiceQuestion)
                    }
                    viewModel.setQuestionAsPracticed(practiceQuestion, true)
                    // Clearing every row's listener locks the answer, so later taps do nothing.
                    options.get(0).setOnClickListener(null)
                    options.get(1).setOnClickListener(null)
                    options.get(2).setOnClickListener(null)
                    options.get(3).setOnClickListener(null)
                    // With sound on, onCorrect is deferred to the end of playback; with sound off
                    // it is called right here.
                    if (PreferenceUtil.getAppSound(requireContext())) {
                        playSuccess()
                    } else if (correctTickListener != null) {
                        correctTickListener!!.onCorrect()
                    }
                })
            } else {
                option.setOnClickListener(View.OnClickListener {
                    practiceQuestion.markedOption = finalIndex
                    if (!PracticeHolder.viewedList.contains(practiceQuestion)) {
                        PracticeHolder.viewedList.add(practiceQuestion)
                    }
                    it.setBackgroundColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.red
                        )
                    )
                    // Reveals the right answer next to the red wrong choice.
                    options.get(practiceQuestion.answer - 1)
                        .setBackgroundColor(
                            ContextCompat.getColor(
                                requireContext(),
                                R.color.green
                            )
                        )
                    options.get(0).setOnClickListener(null)
                    options.get(1).setOnClickListener(null)
                    options.get(2).setOnClickListener(null)
                    options.get(3).setOnClickListener(null)
                    if (PreferenceUtil.getAppVibration(requireContext())) {
                        vibrate(it)
                    }
                    viewModel.setQuestionForQuiz(practiceQuestion, true)
                    // Tapping the highlighted correct option afterwards moves on to the next question
                    var i = 0
                    // Runs after every listener was cleared above, so only the right row becomes
                    // tappable again.
                    for (op in options) {
                        if (i == practiceQuestion.answer - 1) {
                            op.setOnClickListener(View.OnClickListener {
                                if (correctTickListener != null) {
                                    correctTickListener!!.onNextQuestion()
                                }
                                // The listener removes itself, so onNextQuestion fires at most
                                // once per view.
                                op.setOnClickListener(null)
                            })
                        }
                        i++
                    }
                })
            }
            index++
        }
        // When Utils.isEmpty reports the fourth option empty, the fourth row is hidden and the
        // question shows three choices.
        if (Utils.isEmpty(practiceQuestion.options[3])) {
            options[3].visibility = View.GONE
        } else {
            options[3].visibility = View.VISIBLE
        }
        loadQuestionImage(view)
        return view
    }

    private fun loadQuestionImage(view: View) {
        // A null image throws here; an empty one takes the else branch and hides the image view.
        val image: String = practiceQuestion.image!!

        if (!Utils.isEmpty(image)) {
            view.findViewById<ImageView>(R.id.image).setVisibility(View.VISIBLE)
            // Clears any earlier bitmap before the asynchronous load fills the view.
            view.findViewById<ImageView>(R.id.image).setImageBitmap(null)
            if (practiceQuestion.image != null) {
                Glide.with(requireContext()).load(Uri.parse("file:///android_asset/images/" + practiceQuestion.image + ".png")).error(R.mipmap.no_intenet).into(object : CustomViewTarget<ImageView, Drawable>(
                    view.findViewById(R.id.image)
                ) {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable?>?
                    ) {
                        view.findViewById<ImageView>(R.id.image)
                            .setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {}

                    override fun onResourceCleared(placeholder: Drawable?) {}
                })
            }
        } else {
            view.findViewById<ImageView>(R.id.image).setVisibility(View.GONE)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView, so successSound is already open when the player reads its
        // descriptor.
        prepareSuccessSound()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The player and the sound's descriptor are made per view, so they go with it.
        mediaPlayer?.release()
        mediaPlayer = null
        successSound?.close()
    }

    /**
     * Returns this so the adapter can create and wire a page in one expression.
     */
    fun setCorrectTickListener(correctTickListener: CorrectTickListener?): PracticeQuestionFragment {
        this.correctTickListener = correctTickListener
        return this
    }

    /**
     * onCorrect follows the success sound, or the right tap when app sound is off; onNextQuestion
     * follows a tap on the highlighted correct option after a wrong answer.
     */
    interface CorrectTickListener {
        fun onCorrect()
        fun onNextQuestion()
    }

    /**
     * Feeds the player the offset and length of the raw sound inside the APK. prepareAsync returns
     * before the player is ready, and any exception is only printed.
     */
    private fun prepareSuccessSound() {
        try {
            if (activity != null) {
                val player = MediaPlayer()
                // Plays on the notification stream, so the notification volume controls it.
                player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION)
                player.setDataSource(
                    successSound!!.getFileDescriptor(),
                    successSound!!.getStartOffset(),
                    successSound!!.getLength()
                )
                player.prepareAsync()
                mediaPlayer = player
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun playSuccess() {
        // Without an opened descriptor there is nothing to play, so the method returns and
        // onCorrect is not called from here.
        if (successSound == null) {
            return
        }
        try {
            if (activity != null) {
                if (mediaPlayer != null) {
                    mediaPlayer!!.start()
                    mediaPlayer!!.setOnCompletionListener(MediaPlayer.OnCompletionListener { mp ->
                        mp.release()
                        if (correctTickListener != null) {
                            // With sound on, onCorrect fires after the sound ends.
                            correctTickListener!!.onCorrect()
                        }
                    })
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun vibrate(view: View) {
        // CycleInterpolator(2f) swings the row toward -20 px and back twice, ending at its
        // original position, as a shake.
        view.animate().setInterpolator(CycleInterpolator(2f)).translationX(-20f).start()
        // The fragment must be attached, because the !! on getActivity throws otherwise.
        val v: Vibrator = this.getActivity()!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // API 26 and later take a VibrationEffect; older versions use the plain duration call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The pulse lasts 300 ms on both paths.
            v.vibrate(VibrationEffect.createOneShot(300, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            //deprecated in API 26
            v.vibrate(300)
        }
    }

    companion object {
        const val TAG: String = "PracticeQuestionFragment"
        /**
         * The same key writes the question in getInstance and reads it in onCreate.
         */
        private const val keyQuestion = "question"
        @JvmStatic
        fun getInstance(practiceQuestion: PracticeQuestion): PracticeQuestionFragment {
            val fragment: PracticeQuestionFragment = PracticeQuestionFragment()
            val bundle: Bundle = Bundle()
            bundle.putParcelable(
                keyQuestion,
                practiceQuestion
            )
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
