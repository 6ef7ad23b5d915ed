/*
 * Walks the user through the login, security-question and password-change steps, all driven by the
 * state the injected LoginManager reports. Each form's button and its IME Done action run the same
 * local checks, call the manager, then call refreshView. refreshView reads getState and either
 * shows the matching form, shows a progress indicator, or leaves for the dashboard or legal
 * screen. loginListener is added in onResume and removed in onPause, so manager state changes
 * re-render the screen only while the fragment is resumed. Back presses and progress-dialog
 * dismissal both go through handleBack before refreshing.
 */
package com.sylatix.incgenhosted.mobile;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.inject.Inject;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.login.LoginManager;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.widget.BaseFragmentActivity;
import com.sylatix.incmobile.common.widget.BaseSherlockFragment;
import com.sylatix.incmobile.common.widget.LeaveReason;
import com.sylatix.incmobile.common.widget.ProgressDialogFragment;

/**
 * Fragment for presenting the login UI. This fragment
 * drives the overall user authentication / authorization state
 * of the application, and controls passage from login-required state
 * to a logged-in state, at which point subsequent overlay activities may
 * occur.
 */
public final class LoginFragment
    extends BaseSherlockFragment
    implements ProgressDialogFragment.DismissListener {
  /**
   * Holds the authentication state machine; refreshView takes every form and navigation decision
   * from its getState.
   */
  @Inject
  private LoginManager authManager;

  // external services
  @Inject
  private AppConfig brandConfig;

  // UI components
  private View loginForm;
  private TextView explanation;
  private EditText usernameInput;
  private EditText passwordInput;
  private Button loginButton;
  private Button registerButton;
  private View answerForm;
  private TextView challengeQuestion;
  private EditText answerInput;
  private Button answerButton;
  private View changePasswordForm;
  private EditText newPasswordInput;
  private EditText confPasswordInput;
  private Button changePasswordButton;

  /** callback for when login state changes occur in the auth manager  */
  private Callback loginListener = new Callback() {
    @Override
    public void invoke() {
      // Runs only between onResume and onPause, because that is the only time the listener is
      // registered.
      refreshView();
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getArguments().putString("AnalyticsManager.stateName", "Login");
    // pause is called only on the first creation, not when the fragment is recreated from saved
    // state.
    if (savedInstanceState == null) {
      authManager.pause();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    return inflater.inflate(R.layout.login_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    loginForm = view.findViewById(R.id.login_form);
    explanation = (TextView) view.findViewById(R.id.explanation);
    usernameInput = (EditText) view.findViewById(R.id.username_input);
    passwordInput = (EditText) view.findViewById(R.id.password_input);
    loginButton = (Button) view.findViewById(R.id.login_button);
    registerButton = (Button) view.findViewById(R.id.register_button);
    answerForm = view.findViewById(R.id.answer_form);
    challengeQuestion = (TextView) view.findViewById(R.id.challenge_question);
    answerInput = (EditText) view.findViewById(R.id.answer_input);
    answerButton = (Button) view.findViewById(R.id.answer_button);
    changePasswordForm = view.findViewById(R.id.change_password_form);
    newPasswordInput = (EditText) view.findViewById(R.id.new_password_input);
    confPasswordInput = (EditText) view.findViewById(R.id.conf_password_input);
    changePasswordButton = (Button) view.findViewById(R.id.change_password_button);

    // The username comes from the manager; when it is non-empty, refreshView moves focus to the
    // password field.
    usernameInput.setText(authManager.getUserId());
    passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the password field acts like the login button. Returning true consumes the
        // action, and other actions return false so the editor handles them as usual.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String userId = usernameInput.getText().toString();
          String password = passwordInput.getText().toString();
          if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.login_form_validation));
          } else {
            authManager.login(userId, password);
            // Calling refreshView right away applies whatever state login left without waiting for
            // the listener.
            refreshView();
          }
          return true;
        } else {
          return false;
        }
      }
    });

    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String userId = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(password)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.login_form_validation));
        } else {
          authManager.login(userId, password);
          refreshView();
        }
      }
    });

    registerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Registration is only a message that contains the registration URL from the brand config.
        getHostActivity().showMessage(
            getString(R.string.register_popup,
                brandConfig.getRegistrationUrl()));
      }
    });

    answerInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the answer field runs the same empty check and answerChallenge call as the
        // answer button.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String answer = answerInput.getText().toString();
          if (TextUtils.isEmpty(answer)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.answer_form_validation));
          } else {
            authManager.answerChallenge(answer);
            refreshView();
          }
          return true;
        } else {
          return false;
        }
      }
    });

    answerButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String answer = answerInput.getText().toString();
        if (TextUtils.isEmpty(answer)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.answer_form_validation));
        } else {
          authManager.answerChallenge(answer);
          refreshView();
        }
      }
    });

    confPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          String newPass = newPasswordInput.getText().toString();
          String confPass = confPasswordInput.getText().toString();
          // Checks run in order, and the first failure decides the message. For example,
          // "abc12345" with confirmation "abc12346" passes the empty, format and
          // empty-confirmation checks and fails only on the mismatch.
          if (TextUtils.isEmpty(newPass)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.change_password_nonempty_validation));
          } else if(!isValidPassword(newPass)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.new_password_details));
          } else if (TextUtils.isEmpty(confPass)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.change_password_nonempty_validation));
          } else if (!TextUtils.equals(newPass, confPass)) {
            ((BaseFragmentActivity) getActivity()).showMessage(
                getString(R.string.change_password_same_validation));
          } else {
            authManager.changePassword(newPass);
            refreshView();
          }
          return true;
        } else {
          return false;
        }
      }
    });

    changePasswordButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String newPass = newPasswordInput.getText().toString();
        String confPass = confPasswordInput.getText().toString();
        // Same checks and order as the confirmation field's Done handler; the two paths must be
        // kept identical.
        if (TextUtils.isEmpty(newPass)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.change_password_nonempty_validation));
        } else if(!isValidPassword(newPass)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.new_password_details));
        } else if (TextUtils.isEmpty(confPass)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.change_password_nonempty_validation));
        } else if (!TextUtils.equals(newPass, confPass)) {
          ((BaseFragmentActivity) getActivity()).showMessage(
              getString(R.string.change_password_same_validation));
        } else {
          authManager.changePassword(newPass);
          refreshView();
        }
      }
    });
  }

  @Override
  public void onDestroyView() {
    loginForm = null;
    explanation = null;
    usernameInput = null;
    passwordInput = null;
    loginButton = null;
    registerButton = null;
    answerForm = null;
    challengeQuestion = null;
    answerInput = null;
    answerButton = null;
    changePasswordForm = null;
    newPasswordInput = null;
    confPasswordInput = null;
    changePasswordButton = null;
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Registered here and removed in onPause so the manager never calls back into a paused
    // fragment.
    authManager.addListener(loginListener);
    refreshView();
  }

  @Override
  public void onPause() {
    super.onPause();
    authManager.removeListener(loginListener);
  }

  @Override
  public boolean onLeaveRequest(LeaveReason reason) {
    // Only a back press is offered to the manager. If handleBack returns true, it stepped back
    // within the flow, so the screen refreshes and leaving is refused.
    boolean allowExit = true;
    if (reason == LeaveReason.LEAVE_BACK_PRESSED) {
      if (authManager.handleBack()) {
        refreshView();
        allowExit = false;
      }
    }

    if (allowExit) {
      return super.onLeaveRequest(reason);
    } else {
      return false;
    }
  }

  // update the view state to match the User's authentication and
  // authorization flow
  private void refreshView() {
    // Every branch of the switch sets the progress indicator, either hiding it or showing it with
    // a message.
    LoginManager.LoginState state = authManager.getState();
    switch (state) {
    case NOT_LOGGED_IN:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.VISIBLE);
        answerForm.setVisibility(View.GONE);
        changePasswordForm.setVisibility(View.GONE);
        // The password is cleared each time the login form is shown, and focus moves to it only
        // when a username is already filled in.
        passwordInput.setText("");
        if (!TextUtils.isEmpty(usernameInput.getText())) {
          passwordInput.requestFocus();
        }
        // The keep-session flag is cleared after it is read, so the session-expired text appears
        // only on the first refresh after the expiry.
        if (authManager.isKeepSession()) {
          explanation.setText(R.string.session_expired_pls_relogin);
          explanation.setVisibility(View.VISIBLE);
          registerButton.setVisibility(View.GONE);
          authManager.clearKeepSession();
        } else {
          explanation.setVisibility(View.GONE);
          registerButton.setVisibility(View.VISIBLE);
        }
      }
      break;

    case CHALLENGED:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.GONE);
        answerForm.setVisibility(View.VISIBLE);
        changePasswordForm.setVisibility(View.GONE);
        challengeQuestion.setText(authManager.getSecurityQuestion());
        answerInput.setText("");
        answerInput.requestFocus();
      }
      break;

    case PASSWORD_EXPIRED:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.GONE);
        answerForm.setVisibility(View.GONE);
        changePasswordForm.setVisibility(View.VISIBLE);
        newPasswordInput.setText("");
        confPasswordInput.setText("");
        newPasswordInput.requestFocus();
      }
      break;

    // LOGGING_IN and CHANGING_PASSWORD pass true as the third showProgress argument, while
    // LOGGING_IN_WITH_ANSWER passes false.
    case LOGGING_IN:
      ((BaseFragmentActivity) getActivity()).showProgress(true, getString(
          R.string.login_progress), true, getId());
      break;

    case LOGGING_IN_WITH_ANSWER:
      ((BaseFragmentActivity) getActivity()).showProgress(true, getString(
          R.string.login_progress), false, getId());
      break;

    case LOGGED_IN:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        Intent dashboard = new Intent(getActivity().getApplicationContext(),
            DashboardActivity.class);

        // if this activity received a post-login intent, forward that
        // intent along after the dashboard has been started
        Intent postLoginIntent = getActivity().getIntent().
            getParcelableExtra("postLoginIntent");
        // A forwarded intent that does not resolve to an activity of this app's package is
        // dropped, and only the dashboard is started.
        if (postLoginIntent != null && !isOwnActivity(postLoginIntent)) {
          postLoginIntent = null;
        }
        if (postLoginIntent != null) {
          // URI read and write grant flags are cleared from the forwarded intent before it is
          // started.
          postLoginIntent.setFlags(postLoginIntent.getFlags()
              & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                  | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
          Intent[] intents = new Intent[] {
            dashboard, postLoginIntent
          };

          // On API 11 and later, both intents are started as a back stack with the dashboard below
          // the forwarded screen. Older versions start only the forwarded intent, the last element
          // of the array.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getActivity().startActivities(intents);
          } else {
            startActivity(intents[intents.length - 1]);
          }
        } else {
          getActivity().startActivity(dashboard);
        }
        // Finishing removes the login screen from the back stack after navigation.
        getActivity().finish();
      }
      break;

    case ANSWER_FAILED:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.GONE);
        answerForm.setVisibility(View.VISIBLE);
        changePasswordForm.setVisibility(View.GONE);
        answerInput.setText("");
        // consumeError hands over the pending error, and it is shown only when non-null.
        MessageException error = authManager.consumeError();
        if (error != null) {
          ((BaseFragmentActivity) getActivity()).showMessage(error.getLocalizedMessage());
        }
      }
      break;

    case CHANGING_PASSWORD:
      ((BaseFragmentActivity) getActivity()).showProgress(true, getString(
          R.string.change_password_progress), true, getId());
      break;

    case CHANGING_PASSWORD_FAILED:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.GONE);
        answerForm.setVisibility(View.GONE);
        changePasswordForm.setVisibility(View.VISIBLE);
        newPasswordInput.setText("");
        confPasswordInput.setText("");
        MessageException error = authManager.consumeError();
        if (error != null) {
          ((BaseFragmentActivity) getActivity()).showMessage(error.getLocalizedMessage());
        }
      }
      break;

    // Both legal states leave for LegalActivity and finish this screen.
    case LEGAL_TNC_REQUIRED:
    case LEGAL_PRIV_REQUIRED:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        getActivity().startActivity(new Intent(
            getActivity().getApplicationContext(),
            LegalActivity.class));
        getActivity().finish();
      }
      break;

    // Any state not listed above falls back to the login form. The pending error is consumed and
    // the manager's state is cleared before the message is shown.
    default:
      {
        ((BaseFragmentActivity) getActivity()).showProgress(false, null, false, getId());
        loginForm.setVisibility(View.VISIBLE);
        answerForm.setVisibility(View.GONE);
        changePasswordForm.setVisibility(View.GONE);

        MessageException error = authManager.consumeError();
        authManager.clearState();
        passwordInput.setText("");
        if (error != null) {
          ((BaseFragmentActivity) getActivity())
          .showMessage(error.getLocalizedMessage());
        }
      }
    }
  }

  @Override
  public void onDismissed(int requestCode) {
    // When the progress dialog is dismissed, the manager is stepped back the same way as a back
    // press, and the view is refreshed to match.
    authManager.handleBack();
    refreshView();
  }

  // whether the intent resolves to an activity of this application
  private boolean isOwnActivity(Intent intent) {
    // resolveActivity returns null when nothing matches, which makes the result false.
    ComponentName component = intent.resolveActivity(getActivity().getPackageManager());
    return component != null
        && getActivity().getPackageName().equals(component.getPackageName());
  }

  // at least 8 characters, letters and digits only, with at least one of each
  private boolean isValidPassword(String pw) {
    // "abc12345" passes; "abcdefgh" fails because it has no digit; "abc-1234" fails at '-';
    // "abc1234" fails because it is only 7 characters. Character.isLetter and isDigit also accept
    // non-ASCII letters and digits.
    if (pw.length()<8) {
      return false;
    }

    boolean foundLetter = false, foundNumber = false;
    for (int i=0, n=pw.length(); i<n ; i++) {
      char c = pw.charAt(i);

      if (Character.isLetter(c)) {
        foundLetter = true;
      } else if (Character.isDigit(c)) {
        foundNumber = true;
      } else {
        return false;
      }
    }

    return foundLetter && foundNumber;
  }
}
