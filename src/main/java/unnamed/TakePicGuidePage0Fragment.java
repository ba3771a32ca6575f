/*
 * Plays the first page of the photo-taking guide. The views are inflated hidden, and startGuide
 * builds one sequential AnimatorSet from their current positions and sizes, then starts it. Each
 * step's start listener makes its own view visible, so each piece appears only when its turn
 * comes. The set reports start, end and cancel to guideListener, and the fragment's enter and exit
 * transition reports to fragmentListener. cancelGuide marks the run as cancelled so the end
 * callback that follows a cancel is not passed on. The screen width is taken in onAttach because
 * the first step slides a phone in from that edge.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.obtezo.zuoyeshenqi.afanti.R;
import com.obtezo.zuoyeshenqi.afanti.view.TakePicUserGuideView;

import java.lang.reflect.Field;

public class TakePicGuidePage0Fragment extends Fragment
{
    /**
     * The phones are shown one after another. phone3 becomes visible when phone2 finishes fading
     * and stays visible for the rest of the guide.
     */
    private ImageView phone1View, phone2View, phone3View;
    private ObjectAnimator phone1AppearAnimator;
    private ObjectAnimator phone1DisappearAnimator;
    private ObjectAnimator phone2DisappearAnimator;
    private ObjectAnimator phone3DisappearAnimator;
    /**
     * Alpha animators for the two reference-line images. They run together inside one AnimatorSet.
     */
    private ObjectAnimator referLineUpAnimator, referLineDownAnimator;
    /**
     * lineAnimator moves the x1..y3 point properties of lineGuideView, and lineAlphaAnimator ramps
     * its alpha repeatedly while the text is revealed.
     */
    private ObjectAnimator lineAnimator, lineAlphaAnimator;
    private ObjectAnimator textAnimator;
    private ImageView referLineUpView, referLineDownView;
    /**
     * ObjectAnimator writes the x1..y3 values of these views through setters named after those
     * properties. The update listeners call invalidate so that each new frame is redrawn.
     */
    private TakePicUserGuideView lineGuideView;
    private TakePicUserGuideView textGuideView;

    /**
     * Rebuilt on every startGuide call. It stays null until the first start, and cancelGuide
     * checks for that.
     */
    private AnimatorSet guideAnimatorSet;

    /**
     * guideListener follows the guide animation, and fragmentListener follows only the fragment
     * transition built in onCreateAnimation.
     */
    private GuideAnimationListener guideListener;
    private GuideAnimationListener fragmentListener;

    /**
     * Filled in onAttach. Only widthPixels is read.
     */
    private DisplayMetrics displayMetrics;
    /**
     * Set by cancelGuide and never cleared, so after one cancel this instance no longer forwards
     * onEnd from any later run.
     */
    private boolean cancelled = false;

    /**
     * Reads the positions and sizes of views that are already laid out, so it must run after
     * layout; with zero sizes, the line and text points would animate from 0 to 0. Step order:
     * phone1 slides in, phone1 fades, phone2 fades, the reference lines appear, the line points
     * spread, then the text sweep runs together with the line blink.
     */
    private void buildAnimations()
    {
        // Slides phone1 horizontally from x equal to the display width back to its laid-out x. No
        // duration is set, so the ValueAnimator default of 300 ms applies. Example: on a display
        // 1080 pixels wide, with the view laid out at x 200, x runs from 1080 to 200.
        phone1AppearAnimator = ObjectAnimator.ofFloat(phone1View, "x", 1.0f * displayMetrics.widthPixels, phone1View.getX());
        Log2.debug("testAnimate", "from, to: " + 1.0f * displayMetrics.widthPixels + "," + phone1View.getX());
        phone1AppearAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone1Appear start");
                phone1View.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone1Appear end");
            }
        });

        phone1DisappearAnimator = ObjectAnimator.ofFloat(phone1View, "alpha", 1.0f, 0.0f);
        phone1DisappearAnimator.setDuration(500);
        phone1DisappearAnimator.setInterpolator(new DecelerateInterpolator());
        phone1DisappearAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone1DisAppear start");
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone1DisAppear end");
                // Alpha is already 0 at this point. Setting INVISIBLE also stops the view being
                // drawn.
                phone1View.setVisibility(View.INVISIBLE);
            }
        });

        phone2DisappearAnimator = ObjectAnimator.ofFloat(phone2View, "alpha", 1.0f, 0.0f);
        phone2DisappearAnimator.setDuration(500);
        phone2DisappearAnimator.setInterpolator(new DecelerateInterpolator());
        phone2DisappearAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone2Disappear start");
                // phone2 starts at alpha 1, so it shows at full strength the moment phone1 has
                // faded out, and then it fades itself over 500 ms.
                phone2View.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone2Disappear end");
                phone2View.setVisibility(View.INVISIBLE);
                phone3View.setVisibility(View.VISIBLE);
            }
        });

        phone3DisappearAnimator = ObjectAnimator.ofFloat(phone3View, "alpha", 1.0f, 0.0f);
        phone3DisappearAnimator.setStartDelay(300);
        phone3DisappearAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone3disappear start");
                phone3View.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorPhone3Disappear end");
            }
        });

        referLineUpAnimator = ObjectAnimator.ofFloat(referLineUpView, "alpha", 0.0f, 1.0f);
        referLineUpAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorReferLineUp start");
                referLineUpView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorReferLineUp end");
            }
        });

        referLineDownAnimator = ObjectAnimator.ofFloat(referLineDownView, "alpha", 0.0f, 1.0f);
        referLineDownAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorReferLineDown start");
                referLineDownView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorReferLineDown end");
            }
        });

        // Both reference lines fade in at the same time. setDuration on the set overrides the
        // durations of its children, so each fade takes 50 ms after a 200 ms delay.
        AnimatorSet animatorSetReferLineAppear = new AnimatorSet();
        animatorSetReferLineAppear.play(referLineUpAnimator).with(referLineDownAnimator);
        animatorSetReferLineAppear.setStartDelay(200);
        animatorSetReferLineAppear.setDuration(50);
        animatorSetReferLineAppear.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorSetReferLineAppear start");
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorSetReferLineAppear end");
            }
        });

        // The window location is only logged. The animations below use the view's own width and
        // height.
        int[] referLineLocation = new int[2];
        lineGuideView.getLocationInWindow(referLineLocation);
        Log2.debug("testAnimate", "referLine: X:" + referLineLocation[0] + ", Y:" + referLineLocation[1] + ", height:" + lineGuideView.getHeight()
            + ", width:" + lineGuideView.getWidth());

        // All three points start at mid-height and spread out: y1 and y2 rise to 0 and y3 drops to
        // the full height, while x stays at 0 for points 1 and 3 and at the width for point 2.
        // Example with height 200: y1 and y2 go 100→0 and y3 goes 100→200 over 300 ms.
        // getHeight()/2 is integer division, so a height of 201 starts at 100.
        PropertyValuesHolder x1 = PropertyValuesHolder.ofFloat("x1", 0f, 0f);
        PropertyValuesHolder y1 = PropertyValuesHolder.ofFloat("y1", lineGuideView.getHeight() / 2, 0f);
        PropertyValuesHolder x2 = PropertyValuesHolder.ofFloat("x2", lineGuideView.getWidth(), lineGuideView.getWidth());
        PropertyValuesHolder y2 = PropertyValuesHolder.ofFloat("y2", lineGuideView.getHeight() / 2, 0f);
        PropertyValuesHolder x3 = PropertyValuesHolder.ofFloat("x3", 0f, 0f);
        PropertyValuesHolder y3 = PropertyValuesHolder.ofFloat("y3", lineGuideView.getHeight() / 2, lineGuideView.getHeight());
        lineAnimator = ObjectAnimator.ofPropertyValuesHolder(lineGuideView, x1, x2, x3, y1, y2, y3);
        lineAnimator.setDuration(300);
        lineAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                lineGuideView.invalidate();
            }
        });
        lineAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorLineAppear start");
                lineGuideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorLineAppear end");
            }
        });

        // Fades in over 300 ms after a 550 ms delay, then repeats twice more in restart mode. The
        // delay applies only once, so the three 0→1 ramps run at 550–850, 850–1150 and 1150–1450
        // ms after the pair starts, which outlasts the 1100 ms text sweep.
        lineAlphaAnimator = ObjectAnimator.ofFloat(lineGuideView, "alpha", 0f, 1f);
        lineAlphaAnimator.setDuration(300);
        lineAlphaAnimator.setStartDelay(550);
        lineAlphaAnimator.setRepeatCount(2);

        // Only x2 moves, from 0 to the text view's width, linearly over 1100 ms, while y3 stays at
        // the full height. Example with width 500: after 550 ms, x2 is 250.
        PropertyValuesHolder x1T = PropertyValuesHolder.ofFloat("x1", 0f, 0f);
        PropertyValuesHolder y1T = PropertyValuesHolder.ofFloat("y1", 0f, 0f);
        PropertyValuesHolder x2T = PropertyValuesHolder.ofFloat("x2", 0f, textGuideView.getWidth());
        PropertyValuesHolder y2T = PropertyValuesHolder.ofFloat("y2", 0f, 0f);
        PropertyValuesHolder x3T = PropertyValuesHolder.ofFloat("x3", 0f, 0f);
        PropertyValuesHolder y3T = PropertyValuesHolder.ofFloat("y3", textGuideView.getHeight(), textGuideView.getHeight());
        textAnimator = ObjectAnimator.ofPropertyValuesHolder(textGuideView, x1T, x2T, x3T, y1T, y2T, y3T);
        textAnimator.setDuration(1100);
        textAnimator.setInterpolator(new LinearInterpolator());
        textAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                textGuideView.invalidate();
            }
        });
        textAnimator.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationStart(Animator animation)
            {
                Log2.debug("testAnimate", "animatorTextShow start");
                textGuideView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                Log2.debug("testAnimate", "animatorTextShow end");
            }
        });

        // The text sweep and the line blink start together. The pair ends when the longer
        // line-alpha run ends, at about 1450 ms.
        AnimatorSet lineTextAnimatorSet = new AnimatorSet();
        lineTextAnimatorSet.play(textAnimator).with(lineAlphaAnimator);

        // playSequentially starts each step only when the previous one has ended, so each step's
        // start listener is what reveals its view.
        guideAnimatorSet = new AnimatorSet();
        guideAnimatorSet.playSequentially(phone1AppearAnimator, phone1DisappearAnimator, phone2DisappearAnimator,
            animatorSetReferLineAppear, lineAnimator, lineTextAnimatorSet);

        guideAnimatorSet.addListener(new Animator.AnimatorListener()
        {
            @Override
            public void onAnimationStart(Animator animator)
            {
                if (guideListener != null)
                    guideListener.onStart();
            }

            @Override
            public void onAnimationEnd(Animator animator)
            {
                // AnimatorSet.cancel() calls onAnimationCancel and then onAnimationEnd. The flag
                // keeps a cancelled run from reporting onEnd after onCancel.
                if (guideListener != null && !cancelled)
                    guideListener.onEnd();
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                if (guideListener != null)
                    guideListener.onCancel();
            }

            @Override
            public void onAnimationRepeat(Animator animator)
            {

            }
        });
    }

    /**
     * phone1View is assigned in onCreateView, so null means the view does not exist yet and the
     * call returns without doing anything. Every call builds new animators, so listeners never
     * pile up on old ones.
     */
    public void startGuide()
    {
        if (phone1View == null)
        {
            Log2.debug("testGuide", " still null! : " + this);
            return;
        }

        Log2.debug("testGuide", "can start!");
        buildAnimations();
        guideAnimatorSet.start();
    }

    public void setGuideListener(GuideAnimationListener guideListener)
    {
        this.guideListener = guideListener;
    }

    public void cancelGuide()
    {
        // Only a set that has started is cancelled. A call before startGuide, or after the run has
        // finished, does nothing and leaves the cancelled flag unchanged.
        if (guideAnimatorSet != null && guideAnimatorSet.isStarted())
        {
            Log2.debug("testGuide", "cancleGuide0");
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
        // Taken before super.onAttach. buildAnimations depends on it, so startGuide must come
        // after attach.
        displayMetrics = new DisplayMetrics();
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(displayMetrics);

        super.onAttach(activity);
    }

    @Override
    public Animation onCreateAnimation(int theta, boolean isIn, int nextAnimation)
    {
        Log2.debug("testGuide", "fragment0 onCreageAnimation " + theta + ", " + isIn + ", " + nextAnimation);

        Animation animation = null;
        if (isIn)
        {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.stay_stil);
        }
        else
        {
            animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_to_left);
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

                    if (fragmentListener != null) fragmentListener.onEnd();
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
        Log2.debug("testGuide", "TakePicGuidePage0Fragment created view: " + this);
        // Inflated with no parent, so the container does not supply layout params. Every animated
        // view starts INVISIBLE and becomes visible only when its step begins.
        View rootView = inflater.inflate(R.layout.fragment_take_pic_guide_page_0, null);
        phone1View = (ImageView) rootView.findViewById(R.id.takePicGuidePhone1);
        phone2View = (ImageView) rootView.findViewById(R.id.takePicGuidePhone2);
        phone3View = (ImageView) rootView.findViewById(R.id.takePicGuidePhont3);
        referLineUpView = (ImageView) rootView.findViewById(R.id.takePicGuideReferLineUp);
        referLineDownView = (ImageView) rootView.findViewById(R.id.takePicGuideReferLineDown);
        lineGuideView = (TakePicUserGuideView) rootView.findViewById(R.id.takePicGuideLine);
        textGuideView = (TakePicUserGuideView) rootView.findViewById(R.id.takePicGuideText0);

        phone1View.setVisibility(View.INVISIBLE);
        phone2View.setVisibility(View.INVISIBLE);
        phone3View.setVisibility(View.INVISIBLE);
        referLineUpView.setVisibility(View.INVISIBLE);
        referLineDownView.setVisibility(View.INVISIBLE);
        lineGuideView.setVisibility(View.INVISIBLE);
        textGuideView.setVisibility(View.INVISIBLE);
        return rootView;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        try
        {
            // After super.onDetach, clears the support Fragment's private mChildFragmentManager
            // field by reflection, so this instance drops the child manager it held while
            // attached. If the field is missing or cannot be written, the exception is logged and
            // detach completes normally.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        }
        catch (NoSuchFieldException e)
        {
            Log2.verbose("testGuide", "error:" + e);
        }
        catch (IllegalAccessException e)
        {
            Log2.verbose("testGuide", "error:" + e);
        }
    }
}
