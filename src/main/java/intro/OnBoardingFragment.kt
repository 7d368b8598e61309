/*
 * A fragment for one onboarding page. It is created through newInstance with a Bundle, inflates a
 * layout holding one image, and sets the image once the view exists.
 */
package intro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.caloriescounter.tracker.healthy.R

/**
 * One onboarding page: the image given under "image". The activity shows the page's "content" text.
 */
class OnBoardingFragment : Fragment() {

    companion object {
        /**
         * The Bundle must hold an Int drawable id under "image", which onViewCreated reads.
         */
        fun newInstance(args: Bundle): OnBoardingFragment = OnBoardingFragment().apply { arguments = args }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_on_boarding, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if no Bundle was set, and a missing "image" key reads as 0.
        view.findViewById<ImageView>(R.id.ivOnBoarding).setImageResource(requireArguments().getInt("image"))
    }
}
