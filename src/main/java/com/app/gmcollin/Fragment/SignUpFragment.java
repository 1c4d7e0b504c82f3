/*
 * Collects name, e-mail and password and passes them to SignInFragment.sendUserDetails with the
 * register endpoint. The blank-field check, storing the user and leaving the screen therefore
 * follow the sign-in path.
 */
package com.app.gmcollin.Fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.app.gmcollin.R;

import java.util.HashMap;

public class SignUpFragment extends Fragment {

    EditText mName, mEmail, mPassword;
    Button mSignUp;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sign_up_fragment, container, false);
        mName = view.findViewById(R.id.name);
        mEmail = view.findViewById(R.id.email);
        mPassword = view.findViewById(R.id.password);
        mSignUp = view.findViewById(R.id.signUp);

        // a new account is signed in at once, as SignInFragment does
        mSignUp.setOnClickListener(v -> {
            HashMap<String, String> params = new HashMap<>();
            // Name and e-mail are trimmed, so a field of only spaces counts as blank in
            // sendUserDetails' check.
            params.put("name", mName.getText().toString().trim());
            params.put("email", mEmail.getText().toString().trim());
            // The password is not trimmed, so spaces are kept and a password of only spaces passes
            // the blank check.
            params.put("password", mPassword.getText().toString());
            SignInFragment.sendUserDetails(this, "https://shop.example/api/user/register", params);
        });
        return view;
    }
}
