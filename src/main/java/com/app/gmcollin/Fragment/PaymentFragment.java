/*
 * Shows the payment step of checkout. On creation it selects the second tab of the activity's
 * checkout tab bar. Continue then swaps the checkout container to ConfirmFragment.
 */
package com.app.gmcollin.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.app.gmcollin.R;

import java.util.Objects;

/** The checkout's middle step: the card is asked for when ordering, so it goes on to confirm. */
public class PaymentFragment extends Fragment {

    TabLayout mTab;
    Button mContinue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_fragment, container, false);

        if (getActivity() != null) {
            // The tab bar belongs to the activity's layout, not this fragment's, so it is looked
            // up there. Index 1 is the second tab, which keeps the bar in step with this screen.
            mTab = getActivity().findViewById(R.id.tab_checkout);
            Objects.requireNonNull(mTab.getTabAt(1)).select();
        }

        mContinue = view.findViewById(R.id.continueConfirm);
        mContinue.setOnClickListener(v -> {
            // When the fragment is detached nothing happens. The swap is not added to the back
            // stack, so Back does not return to this step.
            if (getFragmentManager() != null) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.container_fragment, new ConfirmFragment());
                transaction.commit();
            }
        });
        return view;
    }
}
