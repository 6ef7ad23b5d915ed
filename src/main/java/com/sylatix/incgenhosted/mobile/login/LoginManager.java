package com.sylatix.incgenhosted.mobile.login;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.sylatix.incgenhosted.mobile.DashboardActivity;
import com.sylatix.incgenhosted.mobile.LoginActivity;
import com.sylatix.incgenhosted.mobile.R;
import com.sylatix.incgenhosted.mobile.analytics.AnalyticsManager;
import com.sylatix.incgenhosted.mobile.api.CardService;
import com.sylatix.incgenhosted.mobile.api.TimedCallback;
import com.sylatix.incgenhosted.mobile.cards.StatsModule;
import com.sylatix.incgenhosted.mobile.config.AppConfig;
import com.sylatix.incgenhosted.mobile.model.StatusResponse;
import com.sylatix.incgenhosted.mobile.model.UserProfile;
import com.sylatix.incgenhosted.mobile.push.PushManager;
import com.sylatix.incmobile.common.cache.loader.Callback;
import com.sylatix.incmobile.common.comm.async.TaskCallback;
import com.sylatix.incmobile.common.comm.async.TaskHandle;
import com.sylatix.incmobile.common.comm.error.ServerException;
import com.sylatix.incmobile.common.util.MessageException;
import com.sylatix.incmobile.common.util.StringUtils;
import com.sylatix.incmobile.common.util.XmlUtils;
import com.sylatix.incmobile.common.widget.ActivityHost;
import com.sylatix.incmobile.common.widget.CompositeFragmentListener;
import com.sylatix.incmobile.common.widget.NoOpCallbacks;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class tracks the logged in status of the application. It manages a login session lifecycle including
 * login, logging out, and logging out due to an expired session.
 *
 */
@Singleton
public class LoginManager {
    /**
     * The possible states of the login manager.
     */
	public static enum LoginState {
		NOT_LOGGED_IN,
		LOGGING_IN,
		CHALLENGED,
		LOGGING_IN_WITH_ANSWER,
		PASSWORD_EXPIRED,
		CHANGING_PASSWORD,
		LOGIN_FAILED,
		ANSWER_FAILED,
		CHANGING_PASSWORD_FAILED,
		LEGAL_TNC_REQUIRED,
		LEGAL_PRIV_REQUIRED,
		LEGAL_CONFIRMING,
		LEGAL_FAILED,
		LOGGED_IN,
	}
	
	public static enum HttpMethod {
		GET, POST,
	}
	public static enum LegalAcceptance {
		NONE, READ, ACCEPTED,
	}

	@Inject
	private PushManager pushManager;
	@Inject CardService requestClient;
	@Inject StatsModule sessionManager;
	@Inject AnalyticsManager analytics;
	AppConfig userStore;
	Context context;
	/**
	 * Holds the id exactly as typed. userId holds the id returned by the hello response, and only
	 * that one is sent with the login request.
	 */
	String savedUserId; // the user id as typed, stored in the user store once a login succeeds
	String userId;
	String password;
	String securityQuestion;
	String securityAnswer;
	String newPassword;
	MessageException error;
	private boolean keepSession;
	/**
	 * The page to return to after LEGAL_FAILED or LEGAL_CONFIRMING. It is set only on the way into
	 * one of those two states.
	 */
	private LoginState stateBeforeLegal;
	/**
	 * Counts refusals or failed confirmations on the current legal page. At 1, enforceLegal logs
	 * out instead of warning again.
	 */
	int legalFailureCount;

	LoginState state = LoginState.NOT_LOGGED_IN;
	LegalAcceptance tncAcceptance = LegalAcceptance.NONE;
	LegalAcceptance privacyAcceptance = LegalAcceptance.NONE;
	/**
	 * Handle of the single request in flight. Every new request overwrites it, and callbacks clear
	 * it, so clearState and handleBack can cancel it.
	 */
	TaskHandle pendingRequest;
	long requestStartTime;
	private IdleMonitor idleMonitor;
	private SessionTimer inactivityTimer;
	
	@Inject
	public LoginManager(Context context, AppConfig userStore, CompositeFragmentListener fragmentListeners) {
		this.context = context;
		this.userStore = userStore;
		idleMonitor = new IdleMonitor(this, this.userStore, fragmentListeners);
        this.inactivityTimer = new SessionTimer(this, fragmentListeners);

        // check to see if the app was started up while a gated page is visible, and if so, force login
        fragmentListeners.addListener(new NoOpCallbacks() {
            @Override
            public void onHostResumed(ActivityHost host, Intent intent) {
                // if we're not currently logged in and a host resumes...
                if (!(host instanceof LoginActivity) && getState() == LoginState.NOT_LOGGED_IN) {
                    launchLogin(host, intent != null ? intent.getBooleanExtra("lauchedExternally", false) : false);
                    host.hideContent();
                }
            }
        });
		// Restores the last successful id so getUserId has a value before any login in this
		// process.
		savedUserId = userStore.getUserName();
	}
	
	/**
	 * Returns the current login state.
	 * 
	 * @return The current login state.
	 */
	public final LoginState getState() {
		return state;
	}
	
	public final boolean isLoggedIn() {
		return state == LoginState.LOGGED_IN;
	}
	
	public final String getUserId() {
		return savedUserId;
	}
	
	public final String getSecurityQuestion()
	{
	    return securityQuestion;
	}
	
	/**
	 * Hands out the failure message once. A login failure then returns to NOT_LOGGED_IN, an answer
	 * failure to the question, and a legal failure to the page it left. In any other state it
	 * returns null and changes nothing.
	 */
	public final MessageException consumeError() {
        MessageException result = null;
        if ((state == LoginState.LOGIN_FAILED) || (state == LoginState.ANSWER_FAILED)) {
            result = error;
            error = null;
            state = (state == LoginState.ANSWER_FAILED) ? LoginState.CHALLENGED : LoginState.NOT_LOGGED_IN;
        } else if (state == LoginState.LEGAL_FAILED) {
            result = error;
            error = null;
            state = stateBeforeLegal;
        }
        return result;
	}

    public final boolean isKeepSession() {
        return keepSession;
    }

    public final void clearKeepSession() {
        keepSession = false;
    }

    private final Set<Callback> listeners = new HashSet<Callback>();
	
	/**
	 * Adds a listener that follows changes in login state.
	 * 
	 * @param listener The listener to be added.
	 */
	public final void addListener(Callback listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a listener from following changes in login state.
	 * 
	 * @param listener The listener to be removed.
	 */
	public final void removeListener(Callback listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Listeners must not add or remove themselves from inside invoke. Changing the HashSet during
	 * this loop throws ConcurrentModificationException. The call order is unspecified.
	 */
	final void notifyListeners() {
		for (Iterator<Callback> iter = listeners.iterator(); iter.hasNext(); ) {
			iter.next().invoke();
		}
	}
	
	/**
	 * Login after entering a user id and password on page 1 of the login flow.  Possible resulting
	 * states include:
	 * 
	 * 1) Successful login: result = LoginState.LOGGED_IN
	 * 2) Login failure: result = LoginState.LOGIN_FAILED
	 * 3) Login challenge: result = LoginState.CHALLENGED
	 */
	public final void login(String userId, String password) {
		// Resets everything from a previous attempt, including legal choices. userId stays null
		// until the server confirms it.
		this.userId = null;
		this.savedUserId = userId;
		this.password = password;
		this.securityQuestion = null;
		this.securityAnswer = null;
		this.newPassword = null;
		state = LoginState.LOGGING_IN;
		error = null;
		tncAcceptance = LegalAcceptance.NONE;
		privacyAcceptance = LegalAcceptance.NONE;
		requestStartTime = System.currentTimeMillis();
		pendingRequest = requestClient.sendHello(savedUserId,
                new TaskCallback<Document>() {
                    @Override
                    public void onSuccess(Document result) {
                        pendingRequest = null;
                        // Read the user name, security question and decommission notice from the hello response.
                        String userId = null;
                        String securityQuestion = null;
                        String decomImpl = null;

                        // Only div elements two levels under body are inspected, matched by their
                        // id attribute. Later duplicates overwrite earlier ones.
                        List<Node> inputs = XmlUtils.selectNodes(result.getDocumentElement(), "body", "div", "div");
                        for (Node input : inputs) {
                            String id = StringUtils.nonNull(((Element) input).getAttribute("id"));
                            if (id.equals("userName")) {
                                userId = input.getTextContent().trim();
                            } else if (id.equals("securityQuestion")) {
                                securityQuestion = input.getTextContent().trim();
                            } else if (id.equals("decomImpl")) {
                                decomImpl = input.getTextContent().trim();
                            }
                        }

                        // The checks run in priority order. A missing user name fails first, even
                        // if a decommission notice is present. The notice fails before any
                        // challenge, and only then is the password sent.
                        if (TextUtils.isEmpty(userId)) {
                            Log.e("LoginManager", "No userid in the hello response");
                            onLoginFailed(new LoginFailedException(context));
                        } else if (!TextUtils.isEmpty(decomImpl)) {
                            Log.e("LoginManager", "Implementation has been decomissioned.");
                            onLoginFailed(new LoginFailedException(decomImpl));
                        } else if (!TextUtils.isEmpty(securityQuestion)) {
                            analytics.trackServerCall("Login Challenged", requestStartTime, true, null);
                            LoginManager.this.userId = userId;
                            LoginManager.this.securityQuestion = securityQuestion;
                            state = LoginState.CHALLENGED;
                            notifyListeners();
                        } else {
                            LoginManager.this.userId = userId;

                            sendLoginRequest();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        onLoginFailed(e);
                    }
                },
				HttpMethod.POST);
	}

	/**
	 * Attempt to login after answering a login challenge question.  Possible resulting states
	 * include:
	 * 
	 * 1) Successful login: result = LoginState.LOGGED_IN
	 * 2) Login failure: result = LoginState.ANSWER_FAILED
	 */
	public final void answerChallenge(String answer) {
		state = LoginState.LOGGING_IN_WITH_ANSWER;
		this.securityAnswer = answer;
		requestStartTime = System.currentTimeMillis();
		sendLoginRequest();
	}
	
	/**
	 * Submit a new password, which should be as a result of the change password screen.
	 */
	public final void changePassword(String newPassword) {
	    state = LoginState.CHANGING_PASSWORD;
	    this.newPassword = newPassword;
	    // Sends the original password together with the new one. The response is handled the same
	    // way as in sendLoginRequest.
	    pendingRequest = requestClient.changePassword(password, this.newPassword,
	            new TimedCallback<StatusResponse>(analytics, "Change Password",
                    new TaskCallback<StatusResponse>() {
        				public void onSuccess(StatusResponse result) {
                            pendingRequest = null;

                            boolean answer = securityQuestion != null;
                            String event = (answer ? "Login Answered" : "Login");
                            if (result.isSuccess()) {
                                analytics.trackServerCall(event, requestStartTime, true, null);

                                securityQuestion = null;
                                securityAnswer = null;
                                password = null;
                                LoginManager.this.newPassword = null;
                                error = null;

                                // Setting current user on the request client.
                                requestClient.setUserId(userId);
                                // Save the attempted userId now it was successful
                                userStore.setUserName(savedUserId);
                                sessionManager.getProfile().setProfile(result.getProfile());

                                // isTncRequirementMet returning false means the terms must still be
                                // shown. A true result means nothing is required.
                                if (isTncRequirementMet() == false) {
                                    state = LoginState.LEGAL_TNC_REQUIRED;
                                    tncAcceptance = LegalAcceptance.NONE;
                                    privacyAcceptance = LegalAcceptance.NONE;
                                } else if (isPrivacyRequirementMet() == false) {
                                    state = LoginState.LEGAL_PRIV_REQUIRED;
                                    tncAcceptance = LegalAcceptance.NONE;
                                    privacyAcceptance = LegalAcceptance.NONE;
                                } else {
                                    state = LoginState.LOGGED_IN;
                                }
                                notifyListeners();
                            } else if ("badSecurityQuestionAnswer".equals(result.getRestErrorKey())) {
                                state = LoginState.ANSWER_FAILED;
                                securityAnswer = null;
                                error = new LoginFailedException(result.getRestErrorValue());
                                analytics.trackServerCall(event, requestStartTime, false, error);
                                notifyListeners();
                            } else if ("expiredPassword".equals(result.getRestErrorKey())) {
                                analytics.trackServerCall(event, requestStartTime, true, null);
                                state = LoginState.PASSWORD_EXPIRED; // Prompt for a new password
                                notifyListeners();
                            } else if (!TextUtils.isEmpty(result.getRestErrorValue())) {
                                onLoginFailed(new LoginFailedException(result.getRestErrorValue()));
                            } else {
                                onLoginFailed(new LoginFailedException(context));
                            }
        				}
        				public void onFailure(Throwable error) {
                            onLoginFailed(error);
        				}
                    })
			);
	}

	/**
	 * Marks the terms of service or the privacy policy as accepted or read and, once nothing else
	 * is required, confirms the result with the server.  Expected to be called when in either
	 * LEGAL_TNC_REQUIRED or LEGAL_PRIV_REQUIRED states.
	 */
	public final void acceptLegal(boolean accepted) {
		// Each explicit choice restarts the one-warning allowance used by enforceLegal.
		legalFailureCount = 0;
		boolean proceed = true;
		if (state == LoginState.LEGAL_TNC_REQUIRED) {
			tncAcceptance = accepted ? LegalAcceptance.ACCEPTED : LegalAcceptance.READ;
			// After the terms, if the privacy policy is still required, the flow moves to that
			// page without a server call. Both choices are then confirmed together.
			if (isPrivacyRequirementMet() == false) {
				proceed = false;
				state = LoginState.LEGAL_PRIV_REQUIRED;
			}
		} else if (state == LoginState.LEGAL_PRIV_REQUIRED) {
			privacyAcceptance = accepted ? LegalAcceptance.ACCEPTED : LegalAcceptance.READ;
		}
		
		if (proceed) {
			// Remembered so that consumeError or back can return to this page after a failed or
			// abandoned confirmation.
			stateBeforeLegal = state;
			state = LoginState.LEGAL_CONFIRMING;
			UserProfile user = sessionManager.getProfile().getUserProfile();
			String tncAcceptedVersion = null, tncReadVersion = null;
			String privacyAcceptedVersion = null, privacyReadVersion = null;
			// Accepting reports the current version as both read and accepted, while only reading
			// reports it as read. For example, terms accepted and privacy read sends (tncCurVer,
			// tncCurVer, null, privacyCurVer). Pages never shown send nulls.
			if (tncAcceptance == LegalAcceptance.ACCEPTED) {
				tncAcceptedVersion = tncReadVersion = user.getTncCurVer();
			} else if (tncAcceptance == LegalAcceptance.READ) {
				tncReadVersion = user.getTncCurVer();
			}
			if (privacyAcceptance == LegalAcceptance.ACCEPTED) {
				privacyAcceptedVersion = privacyReadVersion = user.getPrivacyCurVer();
			} else if (privacyAcceptance == LegalAcceptance.READ) {
				privacyReadVersion = user.getPrivacyCurVer();
			}
			
			pendingRequest = requestClient.acceptLegal(tncAcceptedVersion, tncReadVersion, privacyAcceptedVersion, privacyReadVersion, 
					new TaskCallback<Void>() {
        				public void onSuccess(Void result) {
        				    pendingRequest = null;
        					analytics.trackServerCall("AcceptLegal", requestStartTime, true, null);
        					UserProfile user = sessionManager.getProfile().getUserProfile();
        					// Both documents are marked current, even when only one page was
        					// shown, so the is*RequirementMet checks stop asking.
        					user.markTncUpToDate();
        					user.markPrivacyUpToDate();
        					state = LoginState.LOGGED_IN;
        					notifyListeners();
        				}
        
        				public void onFailure(Throwable error) {
        				    pendingRequest = null;
        					state = LoginState.LEGAL_FAILED;
        					++legalFailureCount;
        					analytics.trackServerCall("AcceptLegal", requestStartTime, false, error);
        					// Failures that are not already a MessageException are replaced by a
        					// generic server message. The same rule applies in onLoginFailed.
        					if (error instanceof MessageException) {
        					    error = LoginManager.this.error = (MessageException) error;
        					} else {
        					    error = LoginManager.this.error = new ServerException(context);
        					}
        					notifyListeners();
        				}
					});
		}
	}

	/**
	 * Called when the user declines. If the requirement value is "show", declining counts as
	 * reading and is confirmed. Otherwise the first refusal leaves a warning in LEGAL_FAILED, and
	 * a second one logs out with a server call.
	 */
	public final void enforceLegal() {
		UserProfile user = sessionManager.getProfile().getUserProfile();
		if (state == LoginState.LEGAL_TNC_REQUIRED) {
			if ("show".equals(user.getTncReq())) {
				acceptLegal(false);
			} else if (legalFailureCount > 0) {
				// A repeated refusal logs the user out
				scheduleLogout(false, true, false);
			} else { // Give user one more chance to accept TOS
				stateBeforeLegal = state;
				state = LoginState.LEGAL_FAILED;
				error = new MessageException(context, R.string.legal_tnc_must_accept);
				++legalFailureCount;
			}
		} else if (state == LoginState.LEGAL_PRIV_REQUIRED) {
			if ("show".equals(user.getPrivacyReq())) {
				acceptLegal(false);
			} else if (legalFailureCount > 0) {
				// A repeated refusal logs the user out
				scheduleLogout(false, true, false);
			} else { // Give user one more chance to accept privacy policy
				stateBeforeLegal = state;
				state = LoginState.LEGAL_FAILED;
				error = new MessageException(context, R.string.legal_priv_must_accept);
				++legalFailureCount;
			}
		}
	}
	
	/**
	 * Clears the login state, resets the session and push state, and starts the idle monitor
	 * and the inactivity timer.
	 */
	public final void pause() {
		clearState();
        sessionManager.resetAll();
        pushManager.disable();
        idleMonitor.start();
		inactivityTimer.start();
	}
	
	/**
	 * Logs the user out and changes to the NOT_LOGGED_IN state.
	 */
	public final void logout(boolean notifyServer, boolean keepSession) {
		clearState();
        sessionManager.resetAll();
        pushManager.disable();
	    // Assigned after clearState and the session reset, so only this call decides the flag that
	    // isKeepSession reports.
	    this.keepSession = keepSession;
		inactivityTimer.stop();
		idleMonitor.stop();
        // Only when true is the logout tracked and sent to the server. Local state is already
        // cleared at this point, and any pending request is cancelled before the server call.
        if (notifyServer == true) {
            analytics.trackServerCall("Logout", System.currentTimeMillis(), true, null);
            requestClient.logout();
        }
	}
	
	/**
	 * savedUserId is kept, so the login screen can still show the last id.
	 */
	public final void clearState() {
		// clear our internal state
		userId = null;
		password = null;
		securityQuestion = null;
		securityAnswer = null;
		newPassword = null;
		error = null;
		stateBeforeLegal = null;
		tncAcceptance = LegalAcceptance.NONE;
		privacyAcceptance = LegalAcceptance.NONE;
		legalFailureCount = 0;

		state = LoginState.NOT_LOGGED_IN;
		
		// stop any pending requests
		if (pendingRequest != null) {
		    pendingRequest.cancel();
		    pendingRequest = null;
		}
	}
	
	/**
	 * The logout runs later on the main thread, so this can be called from any thread, including
	 * from inside a listener or callback of this class.
	 */
	public final void scheduleLogout(final boolean keepSession, final boolean notifyServer, final boolean onlyIfLoggedIn) {
	    // Post the logout to the UI thread's message queue.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                performLogout(keepSession, notifyServer, onlyIfLoggedIn);
            }
        });
	}
	
	// Logs out, doing nothing if onlyIfLoggedIn is set and the user is not logged in.
	public final void performLogout(boolean keepSession, boolean notifyServer, boolean onlyIfLoggedIn) {
	    // Read before logout clears the state. keepSession is honoured only for a session that was
	    // fully logged in.
	    boolean wasLoggedIn = isLoggedIn();
        if (onlyIfLoggedIn && !wasLoggedIn) {
            return;
        }

        // Do the logout
        logout(notifyServer, keepSession && wasLoggedIn);

        // Bring up login UI on whatever was visible
        final ActivityHost top = idleMonitor.getTopWidget();
        if (top != null) {
            launchLogin(top, false);
        }
	}
	
    /**
     * The host's own intent is carried along only for external launches, so the login screen can
     * continue to it afterwards. A root host is finished after starting login so that the task is
     * not left empty.
     */
    private void launchLogin(ActivityHost host, boolean launchedExternally) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (launchedExternally) {
            intent.putExtra("postLoginIntent", host.getIntent());
        }
        if (host.isTaskRoot()) {
            host.startActivity(intent);
            host.finish();
        } else {
            DashboardActivity.forwardToDashboard(host, intent, false);
        }
    }

	/**
	 * Performs "back" processing for the login page.  Allows the login page to notify the
	 * loginManager that the user has clicked back.  Will perform the correct business logic to change state
	 * or log the user out.  Note that any ASYNC requests will be cancelled.
	 * 
	 * @return true if the back press was handled here
	 */
	public final boolean handleBack() {
		boolean consumed = true;

		// Cancelled before the state change, so a late response cannot overwrite the state chosen
		// here.
		if (pendingRequest != null) {
		    pendingRequest.cancel();
		    pendingRequest = null;
		}
		
		switch (state) {
	    	case LOGGING_IN:
	    	case CHALLENGED:
	    	case PASSWORD_EXPIRED:
	    		state = LoginState.NOT_LOGGED_IN; // Stay on page 1, but forget previously entered username/password
	    		break;
	    	case CHANGING_PASSWORD:
	    		state = LoginState.PASSWORD_EXPIRED; // Go back to change password page
	    		break;
	    	case LOGGING_IN_WITH_ANSWER:
	    		state = LoginState.CHALLENGED; // Go back to security question page
	    		break;
			case LEGAL_TNC_REQUIRED:
				// Only way back is to decline TOS; the state is left unchanged.
				legalFailureCount = 0;
				consumed = false;
				break;
			case LEGAL_PRIV_REQUIRED:
				// Only way back is to decline Privacy Policy.  If TOS needs to be
				// read again, we go back to the TOS page.
				legalFailureCount = 0;
				// A true result means the terms need no acceptance. There is then no earlier page,
				// and back is left to the caller.
				if (isTncRequirementMet() == true) {
					consumed = false;
				} else {
					state = LoginState.LEGAL_TNC_REQUIRED;
				}
				break;
			case LEGAL_CONFIRMING:
				// We can go back to the TOS or Privacy Policy page
				legalFailureCount = 0;
				state = stateBeforeLegal;
				break;
	    	// Covers NOT_LOGGED_IN, LOGGED_IN and the failure states. These log out locally
	    	// without a server call and leave the back press unhandled.
	    	default:
                logout(false, false);
        		consumed = false;
        		break;
		}
		
		return consumed;
	}
	
	final void sendLoginRequest() {
		// securityAnswer is null on the first attempt and set only after a challenge.
		pendingRequest = requestClient.login(userId, password, securityAnswer, 
			new TaskCallback<StatusResponse>() {
				public void onSuccess(StatusResponse result) {
				    pendingRequest = null;

                    // A non-null question means this attempt answered a challenge. This only
                    // selects the analytics event name.
                    boolean answer = securityQuestion != null;
                    String event = (answer ? "Login Answered" : "Login");
				    if (result.isSuccess()) {
						analytics.trackServerCall(event, requestStartTime, true, null);
						
						securityQuestion = null;
						securityAnswer = null;
						password = null;
						newPassword = null;
						error = null;

                        // Setting current user on the request client.
                        requestClient.setUserId(userId);
						// Save the attempted userId now it was successful
						userStore.setUserName(savedUserId);
                        sessionManager.getProfile().setProfile(result.getProfile());

                        if (isTncRequirementMet() == false) {
						    state = LoginState.LEGAL_TNC_REQUIRED;
						    tncAcceptance = LegalAcceptance.NONE;
		                    privacyAcceptance = LegalAcceptance.NONE;
						} else if (isPrivacyRequirementMet() == false) {
						    state = LoginState.LEGAL_PRIV_REQUIRED;
					        tncAcceptance = LegalAcceptance.NONE;
			                privacyAcceptance = LegalAcceptance.NONE;
						} else {
						    state = LoginState.LOGGED_IN;
						}
						notifyListeners();
					} else if ("badSecurityQuestionAnswer".equals(result.getRestErrorKey())) {
					    state = LoginState.ANSWER_FAILED;
					    securityAnswer = null;
					    error = new LoginFailedException(result.getRestErrorValue());
                        analytics.trackServerCall(event, requestStartTime, false, error);
                        notifyListeners();
					} else if ("expiredPassword".equals(result.getRestErrorKey())) {
                        // An expired password is tracked as a successful call, because the
                        // credentials were accepted.
                        analytics.trackServerCall(event, requestStartTime, true, null);
					    state = LoginState.PASSWORD_EXPIRED; // Prompt for a new password
	                    notifyListeners();
					} else if (!TextUtils.isEmpty(result.getRestErrorValue())) {
                        onLoginFailed(new LoginFailedException(result.getRestErrorValue()));
					} else {
                        onLoginFailed(new LoginFailedException(context));
					}
				}

				public void onFailure(Throwable error) {
                    onLoginFailed(error);
				}
			}
		);
	}

    private void onLoginFailed(Throwable error) {
        pendingRequest = null;
        state = LoginState.LOGIN_FAILED;

        // Must be read before securityQuestion is cleared below, or every failure would be tracked
        // as "Login".
        String event = (securityQuestion == null ? "Login" : "Login Answered");
        analytics.trackServerCall(event, requestStartTime, false, error);
        
        userId = null;
        password = null;
        securityQuestion = null;
        securityAnswer = null;
        newPassword = null;
        if (error instanceof MessageException) {
            error = this.error = (MessageException) error;
        } else {
            error = this.error = new ServerException(context);
        }
        notifyListeners();
    }

    /**
     * Returns true when no terms page is needed: no requirement or URL, a requirement of "none",
     * or a version already up to date.
     */
    final boolean isTncRequirementMet() {
		return TextUtils.isEmpty(sessionManager.getProfile().getUserProfile().getTncReq()) ||
			   TextUtils.isEmpty(sessionManager.getProfile().getUserProfile().getTncUrl()) ||
			   TextUtils.equals(sessionManager.getProfile().getUserProfile().getTncReq(), "none") ||
			   sessionManager.getProfile().getUserProfile().isTncUpToDate();
	}

	/**
	 * Same rule as isTncRequirementMet, applied to the privacy policy fields.
	 */
	final boolean isPrivacyRequirementMet() {
	    return TextUtils.isEmpty(sessionManager.getProfile().getUserProfile().getPrivacyReq()) ||
               TextUtils.isEmpty(sessionManager.getProfile().getUserProfile().getPrivacyUrl()) ||
               TextUtils.equals(sessionManager.getProfile().getUserProfile().getPrivacyReq(), "none") ||
               sessionManager.getProfile().getUserProfile().isPrivacyUpToDate();
	}
}
