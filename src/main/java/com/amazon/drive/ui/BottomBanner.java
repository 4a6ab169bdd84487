package com.amazon.drive.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.amazon.drive.R;
import com.amazon.drive.util.Optional;

/**
 * A slide-up banner that shows up from the bottom of a view. When user clicks on an action,
 * it will slide down and remove itself.
 */
public final class BottomBanner implements View.OnClickListener {
    /**
     * The builder is kept after build(). Its container and listeners are read again on show and on
     * click.
     */
    final Builder mBuilder;
    final View mBannerView;

    public static final class Builder {
        final ViewGroup mContainerView;
        final int mBannerViewId;

        public String mMessage;
        String mPositiveButtonTitle;
        View.OnClickListener mPositiveButtonListener;
        String mNegativeButtonTitle;
        View.OnClickListener mNegativeButtonListener;

        /**
         * A builder for a {@link BottomBanner}.
         *
         * @param containerView The ViewGroup that will contain the banner. Will be used to add
         *        and then remove the banner.
         * @param bannerViewId The ID for the banner
         */
        public Builder(ViewGroup containerView, int bannerViewId) {
            mContainerView = containerView;
            mBannerViewId = bannerViewId;
        }

        /**
         * Specifies the properties of the positive button.
         *
         * @param title The button label.
         * @param listener The button click listener.
         * @return This {@link Builder}
         */
        public Builder withPositiveButton(String title,
                                          View.OnClickListener listener) {
            mPositiveButtonListener = listener;
            mPositiveButtonTitle = title;
            return this;
        }

        /**
         * Specifies the properties of the negative button.
         *
         * @param title The button label.
         * @param listener The button click listener.
         * @return This {@link Builder}
         */
        public Builder withNegativeButton(String title,
                                          View.OnClickListener listener) {
            mNegativeButtonListener = listener;
            mNegativeButtonTitle = title;
            return this;
        }

        /**
         * Creates a {@link BottomBanner} with the stored properties.
         *
         * @return The {@link BottomBanner}.
         */
        public BottomBanner build() {
            return new BottomBanner(this);
        }
    }

    /**
     * Titles and message are read only here, so builder changes after build() never reach them.
     * Listeners, however, are read at click time.
     */
    private BottomBanner(Builder builder) {
        // Inflate the view and set the ID
        mBuilder = builder;
        // The container supplies layout params, but the view is not attached here (false); show()
        // attaches it.
        final View view = LayoutInflater.from(mBuilder.mContainerView.getContext())
                .inflate(R.layout.bottom_banner,
                        mBuilder.mContainerView,
                        false);
        view.setId(mBuilder.mBannerViewId);


        // A null message leaves the text the layout already defines.
        if (mBuilder.mMessage != null) {
            final TextView messageTextView = (TextView) view.findViewById(R.id.banner_message);
            messageTextView.setText(mBuilder.mMessage);
        }

        // Create the buttons if they have been set through the builder
        if (mBuilder.mNegativeButtonTitle != null) {
            final Button negativeButton = (Button) view.findViewById(R.id.banner_negative_button);
            negativeButton.setText(mBuilder.mNegativeButtonTitle);
            // Both buttons share this banner as listener; onClick tells them apart by view ID. A
            // button without a title gets no listener.
            negativeButton.setOnClickListener(this);
        }

        if (mBuilder.mPositiveButtonTitle != null) {
            final Button positiveButton = (Button) view.findViewById(R.id.banner_positive_button);
            positiveButton.setText(mBuilder.mPositiveButtonTitle);
            positiveButton.setOnClickListener(this);
        }

        mBannerView = view;

        //  hide the banner in automation builds
        if("release".equals("automation")) {
            mBannerView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Displays the {@link BottomBanner} on the view.
     */
    public final void show() {
        // A second call adds the same view again, which ViewGroup rejects because the view already
        // has a parent.
        mBuilder.mContainerView.addView(mBannerView);
        runAnimationOnBanner(AnimationUtils.loadAnimation(mBannerView.getContext(),
                R.anim.banner_slide_up));
    }

    private void runAnimationOnBanner(Animation animation) {
        // Cancels any animation still running on the banner before the new one is attached.
        mBannerView.clearAnimation();
        mBannerView.setAnimation(animation);
        animation.start();
    }

    @Override
    public final void onClick(final View view) {
        // The client listener runs only after the slide-down ends and the banner is removed from
        // the container.
        final Animation animation = AnimationUtils.loadAnimation(mBannerView.getContext(),
                R.anim.banner_slide_down);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {

            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                // After animation is done, remove the banner
                mBuilder.mContainerView.removeView(mBannerView);

                View.OnClickListener onClickListener = null;
                // IDs other than the two buttons leave the listener null, and no client is
                // notified.
                switch (view.getId()) {
                    case R.id.banner_negative_button:
                        onClickListener = mBuilder.mNegativeButtonListener;
                        break;
                    case R.id.banner_positive_button:
                        onClickListener = mBuilder.mPositiveButtonListener;
                        break;
                }

                // Notify clients of click event
                Optional<View.OnClickListener> onClickListenerOptional =
                        Optional.fromNullable(onClickListener);
                if (onClickListenerOptional.mHasValue) {
                    onClickListenerOptional.get().onClick(view);
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {

            }
        });

        // Run animation on banner
        runAnimationOnBanner(animation);
    }
}
