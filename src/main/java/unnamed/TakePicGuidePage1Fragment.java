/*
 * Plays the second page of the guide in three steps. First the phone image rocks left and right
 * while clearView's three points follow fixed spots on the rotating image, then the text view's
 * own animator reveals the text, and then the button row fades in. As on page 0, positions are
 * read when startGuide runs, so the views must already be laid out. Start, end and cancel go to
 * guideListener, and the enter and exit transition goes to fragmentListener. The already-known
 * button passes its click to the hosting CameraActivity.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.activity.CameraActivity;
import com.obtezo.zuoyeshenqi.afanti.view.TakePicUserGuideView;

public class TakePicGuidePage1Fragment extends Fragment
{
    private AnimatorSet guideAnimatorSet;
    private GuideAnimationListener guideListener;
    private GuideAnimationListener fragmentListener;

    private LinearLayout buttonsLayout;
    private Button knownButton;
    private TakePicUserGuideView clearView;
    private TakePicUserGuideView textView;
    private ImageView phoneView;

    /**
     * Fractions of the phone image's width and height that place the model points. Point 1 is XA
     * from the left and YA from the top, point 2 is XB from the right and YB from the top, and
     * point 3 is XA from the left and YA from the bottom. Example for a 360×730 image: 31 px and
     * 40 px in from the edges for A, and 37.5 px from the right for B.
     */
    private static final float ratioOffsetXA = 0.08611111f;
    private static final float ratioOffsetYA = 0.05479452f;

    private static final float ratioOffsetXB = 0.104166664f;
    private static final float ratioOffsetYB = 0.05479452f;

    /**
     * Set by cancelGuide and never cleared. It is checked only in the transition's onEnd, not in
     * the guide set's listener.
     */
    private boolean cancelled = false;

    /**
     * Builds a new set on every call. The window coordinates of the phone and clearView are
     * captured once as finals, so the points do not follow those views if they move during the
     * run.
     */
    private AnimatorSet buildAnimatorSet()
    {
        final int[] phoneImageViewLocation = new int[2];
        phoneView.getLocationInWindow(phoneImageViewLocation);
        final int phoneImageViewX = phoneImageViewLocation[0];
        final int phoneImageViewY = phoneImageViewLocation[1];
        final int phoneImageViewWidth = phoneView.getWidth();
        final int phoneImageViewHeight = phoneView.getHeight();

        final int[] clearViewLocation = new int[2];
        clearView.getLocationInWindow(clearViewLocation);
        final int clearViewX = clearViewLocation[0];
        final int clearViewY = clearViewLocation[1];
        final int clearViewWidth = clearView.getWidth();
        final int clearViewHeight = clearView.getHeight();

        Log2.debug("testGuide", "ivPhoneX/Y:" + phoneImageViewX + "/" + phoneImageViewY + ", ivPhoneWidth:" + phoneImageViewWidth + ", ivPhoneHeight:" + phoneImageViewHeight);

        // 模型点
        final float centerX = 1.0f * phoneImageViewX + phoneImageViewWidth / 2;
        // The center uses integer halves of the width and height, so an odd width of 361 puts the
        // center 180 px in from the left.
        final float centerY = 1.0f * phoneImageViewY + phoneImageViewHeight / 2;
        // Each offset is the center minus a model point. Example: phone at (100,50), size 360×730,
        // gives center (280,415); point 1 is at (131,90), so x1Offset is 149 and y1Offset is 325.
        final float x1Offset = centerX - (1.0F * phoneImageViewX + phoneImageViewWidth * ratioOffsetXA);
        final float y1Offset = centerY - (1.0F * phoneImageViewY + phoneImageViewHeight * ratioOffsetYA);
        final float x2Offset = centerX - (1.0F * phoneImageViewX + phoneImageViewWidth * (1 - ratioOffsetXB));
        final float y2Offset = centerY - (1.0F * phoneImageViewY + phoneImageViewHeight * ratioOffsetYB);
        final float x3Offset = centerX - (1.0F * phoneImageViewX + phoneImageViewWidth * ratioOffsetXA);
        final float y3Offset = centerY - (1.0F * phoneImageViewY + phoneImageViewHeight * (1 - ratioOffsetYA));

        // Rocks through 0, 30, 0, -30 and 0 degrees over 1000 ms with accelerate-decelerate
        // easing, and repeats twice more, so three swings take 3000 ms. The point math assumes the
        // image turns about its center.
        final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(phoneView, "rotation", new float[]{0.0f, 30.0F, 0.0F, -30.0F, 0.0F});
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                float f = (Float) animation.getAnimatedValue();
                float cosF = (float) Math.cos(f * Math.PI / 180.0);
                float sinF = (float) Math.sin(f * Math.PI / 180.0);
                // Each point is the center minus the offset rotated by f, using x·cos−y·sin and
                // x·sin+y·cos. With y pointing down, a positive f turns clockwise, as View
                // rotation does. Subtracting clearView's window origin gives clearView-local
                // coordinates. Example at f=30 (cos .866, sin .5): x1 = 280−149·.866+325·.5 ≈
                // 313.5 and y1 = 415−74.5−281.5 ≈ 59, before subtracting clearView's origin.
                float x1 = centerX - x1Offset * cosF + y1Offset * sinF - clearViewX;
                float y1 = centerY - x1Offset * sinF - y1Offset * cosF - clearViewY;
                float x2 = centerX - x2Offset * cosF + y2Offset * sinF - clearViewX;
                float y2 = centerY - x2Offset * sinF - y2Offset * cosF - clearViewY;
                float x3 = centerX - x3Offset * cosF + y3Offset * sinF - clearViewX;
                float y3 = centerY - sinF * x3Offset - cosF * y3Offset - clearViewY;
                Log2.debug("testAnimate","animatorPhoneRotate's f:" + f + ", x1:" + x1 + ", y1:" + y1 + ", x2:" + x2 + ", y2:" + y2 + ", x3:" + x3 + ", y3:" + y3 + "\n");
                clearView.setX1(x1);
                clearView.setY1(y1);
                clearView.setX2(x2);
                clearView.setY2(y2);
                clearView.setX3(x3);
                clearView.setY3(y3);
                clearView.invalidate();
            }
        });
        objectAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // With r = 0, cos is 1 and sin is 0, so the points are unrotated, for example x1 =
                // centerX − x1Offset = 131 − clearViewX. They are set before clearView is shown,
                // so its first drawn frame already uses them.
                float r = 0.0f;
                float cosR = (float) Math.cos(r * Math.PI / 180.0);
                float sinR = (float) Math.sin(r * Math.PI / 180.0);

                float x1 = centerX - x1Offset * cosR + y1Offset * sinR - clearViewX;
                float y1 = centerY - x1Offset * sinR - y1Offset * cosR - clearViewY;
                float x2 = centerX - x2Offset * cosR + y2Offset * sinR - clearViewX;
                float y2 = centerY - x2Offset * sinR - y2Offset * cosR - clearViewY;
                float x3 = centerX - x3Offset * cosR + y3Offset * sinR - clearViewX;
                float y3 = centerY - sinR * x3Offset - cosR * y3Offset - clearViewY;

                clearView.setX1(x1);
                clearView.setY1(y1);
                clearView.setX2(x2);
                clearView.setY2(y2);
                clearView.setX3(x3);
                clearView.setY3(y3);
                clearView.setVisibility(View.VISIBLE);
                clearView.invalidate();
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {

            }
        });
        objectAnimator.setDuration(1000);
        objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        objectAnimator.setRepeatCount(2);

        // The animator comes from textView itself. Its duration and interpolator are replaced
        // here, and the update listener redraws the view on each frame.
        final ObjectAnimator objectAnimatorSlide = textView.getAnimatorFromLeftToRight();
        objectAnimatorSlide.setDuration(1000);
        objectAnimatorSlide.setInterpolator(new LinearInterpolator());
        objectAnimatorSlide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                textView.invalidate();
            }
        });
        objectAnimatorSlide.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                textView.setVisibility(View.VISIBLE);
            }
        });

        // Fades the button row in with the default duration after a 300 ms delay.
        final ObjectAnimator objectAnimatorButtonsAppear = ObjectAnimator.ofFloat(buttonsLayout, "alpha", 0f, 1.0f);
        objectAnimatorButtonsAppear.setStartDelay(300);
        objectAnimatorButtonsAppear.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                buttonsLayout.setVisibility(View.VISIBLE);
            }
        });

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(objectAnimator, objectAnimatorSlide, objectAnimatorButtonsAppear);
        animatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                if (guideListener != null) guideListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // onEnd is forwarded even after cancelGuide, because AnimatorSet.cancel calls
                // onAnimationCancel and then onAnimationEnd; a cancelled run therefore reports
                // both.
                if (guideListener != null) guideListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (guideListener != null) guideListener.onCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });

        return animatorSet;
    }

    /**
     * Needs onCreateView to have run and layout to be done, since phoneView is used directly and
     * its size is read.
     */
    public void startGuide()
    {
        guideAnimatorSet = buildAnimatorSet();
        guideAnimatorSet.start();
    }

    public void setGuideListener(GuideAnimationListener guideListener)
    {
        this.guideListener = guideListener;
    }

    public void cancelGuide()
    {
        // Only a set that has started is cancelled. Otherwise the call does nothing and the flag
        // stays unchanged.
        if (guideAnimatorSet != null && guideAnimatorSet.isStarted())
        {
            Log2.debug("testGuide", "cancleGuide1");
            cancelled = true;
            guideAnimatorSet.cancel();
        }
    }

    public void setFragmentListener(GuideAnimationListener guideListener)
    {
        fragmentListener = guideListener;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public Animation onCreateAnimation(int theta, boolean isIn, int nextAnimation)
    {
        Log2.debug("testGuide", "fragment1 onCreageAnimation " + theta + ", " + isIn + ", " + nextAnimation);
        Animation animation = null;
        if (isIn)
        {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_from_right);
        }
        else
        {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stay_stil);
        }

        if (animation != null)
        {
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                @Override
                public void onAnimationStart(Animation animation)
                {
                    if (fragmentListener != null) fragmentListener.onStart();
                }

                @Override
                public void onAnimationEnd(Animation animation)
                {

                    if (fragmentListener != null && !cancelled) fragmentListener.onEnd();
                }

                @Override
                public void onAnimationRepeat(Animation animation)
                {

                }
            });
        }
        return animation;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View rootView = inflater.inflate(R.layout.fragment_take_pic_guide_page_1, null);
        phoneView = (ImageView) rootView.findViewById(R.id.takePicGuide1Phone);
        clearView = (TakePicUserGuideView) rootView.findViewById(R.id.takePicUserGuideClearView);
        buttonsLayout = (LinearLayout) rootView.findViewById(R.id.llTakePicUserGuide2Buttons);
        textView = (TakePicUserGuideView) rootView.findViewById(R.id.takePicUserGuideText2);
        knownButton = (Button) rootView.findViewById(R.id.btnAlreadyKnown);
        // The click is forwarded to the hosting activity cast to CameraActivity. Any exception,
        // including a failed cast, is caught and dropped.
        knownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View vv)
            {
                try
                {
                    Log2.debug("testGuide", "btn2 click");
                    ((CameraActivity) getActivity()).cameraToastBtn2Click(vv);
                }
                catch (Exception e)
                {

                }
            }
        });

        // These views start hidden and are revealed by their animation steps. phoneView is not
        // hidden, so it is visible from the start.
        clearView.setVisibility(View.INVISIBLE);
        buttonsLayout.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);
        return rootView;
    }
}
