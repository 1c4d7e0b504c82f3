/*
 * Fills a ListView with profile menu entries, each a text view with a left icon, and opens a
 * password dialog when the "Change Password" entry is tapped. getView inflates a row once, stores
 * its text view in a ViewHolder set as the row's tag, and reuses it when the list passes back a
 * recycled view. The dialog's update button hands the new password to the owning
 * ProfileTabFragment after checking the field and the network.
 */
package com.app.gmcollin.Adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.gmcollin.Fragment.ProfileTabFragment;
import com.app.gmcollin.R;
import com.app.gmcollin.Utility.BaseActivity;
import com.app.gmcollin.Utility.Util;

import java.util.ArrayList;
import java.util.Objects;

public class ProfileDetailsAdapter  extends ArrayAdapter<String> {
    private final Activity context;
    /**
     * Parallel to ProfileItemTextDrawables: the text at index i is drawn with the drawable
     * resource at the same index.
     */
    private ArrayList<String> ProfileItemText;
    private ArrayList<Integer> ProfileItemTextDrawables;
    private ProfileTabFragment fragment;
    /**
     * Both are replaced each time the dialog opens, and the cancel button dismisses whichever
     * dialog was shown last.
     */
    private AlertDialog.Builder builder;
    private AlertDialog alertDialog;


    public ProfileDetailsAdapter(@NonNull Activity context,
                                 ArrayList<String> ProfileItemText,
                                 ArrayList<Integer> ProfileItemTextDrawables,
                                 ProfileTabFragment fragment) {

        super(context, R.layout.profile_list_item_design, ProfileItemText);
        this.context=context;
        this.ProfileItemText= ProfileItemText;
        this.ProfileItemTextDrawables = ProfileItemTextDrawables;
        this.fragment = fragment;

    }

    class ViewHolder{
        TextView listItemButton;
    }
    @SuppressLint("InflateParams")
    @Override
    @NonNull
    public View getView(final int position, @Nullable View view, @NonNull ViewGroup parent) {
        ViewHolder holder;
        View rowView;
        if (view == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.profile_list_item_design, parent, false);
            holder.listItemButton =  rowView.findViewById(R.id.listItemButton);
            rowView.setTag(holder);
        } else {
            // A recycled view carries the ViewHolder tag that was set when it was first inflated
            // above.
            holder = (ViewHolder) view.getTag();
            rowView = view;
        }

        holder.listItemButton.setText(ProfileItemText.get(position));
        // The icon goes on the left only; the zeros leave the top, right and bottom without a
        // drawable.
        holder.listItemButton.setCompoundDrawablesWithIntrinsicBounds(ProfileItemTextDrawables.get(position), 0,
                0, 0);
        // The listener is reassigned on every bind, so a recycled row never keeps the previous
        // position's action.
        holder.listItemButton.setOnClickListener(v -> {

            // The match is on the displayed text with case ignored; taps on other entries do
            // nothing.
            if(ProfileItemText.get(position).equalsIgnoreCase("Change Password")) {
                builder = new AlertDialog.Builder(context);
                // The view is inflated with a null parent because the dialog supplies its own
                // window, which is why InflateParams is suppressed.
                View dialogView = context.getLayoutInflater().inflate(R.layout.change_password_dialog, null);
                EditText txtBox = dialogView.findViewById(R.id.txtBox);
                Button updateBtn = dialogView.findViewById(R.id.updateBtn);
                Button cancelBtn = dialogView.findViewById(R.id.cancelBtn);
                builder.setView(dialogView);
                builder.setCancelable(false);
                alertDialog = builder.show();
                updateBtn.setOnClickListener(v1 -> {
                    // Whitespace-only input counts as empty and shows the required error. Other
                    // input is passed untrimmed to changePassword.
                    if(!txtBox.getText().toString().trim().isEmpty()){
                        if(BaseActivity.isInternetAvailable(Objects.requireNonNull(getContext()))){
                            fragment.changePassword(txtBox.getText().toString());
                        } else {
                            Util.alertDialogShow(context,context.getString(R.string.networkMsg));
                        }
                    } else {
                        txtBox.setError(context.getString(R.string.required_msg));
                    }
                });
                cancelBtn.setOnClickListener(v2 -> alertDialog.dismiss());
            }
        });
        return rowView;
    }

}
