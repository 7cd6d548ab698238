/*
 * Shows a warning screen for a device flagged as debugging or rooted, filled from message content
 * held in the session's public configuration. Once the view exists, initialize picks the message
 * by the host activity's insecurity type. If the message has an image URL, it shows a progress
 * indicator and starts a download; otherwise it fills the text and buttons at once. Both download
 * callbacks clear the loading flag, reset the title and then fill the information, so the text
 * appears whether or not the image arrives. Each configured action becomes a button whose click
 * may trace, then opens content or closes the activity.
 */
package com.rensatec.buzz.modules.startup;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.PreserveAspectRatioImageView;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.commons.ui.widget.CustomTextView;
import com.rensatec.buzz.model.PublicConfiguration;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;

public class InsecureDeviceMessageFragment extends BaseFragment implements
		SessionImageContentsDownloader.SessionImageContentsDownloadListener {
	/**
	 * Returned by getFragmentTag so the base class can identify this fragment.
	 */
	private static final String TAG = InsecureDeviceMessageFragment.class.getName();
	@ViewById(R.id.msgTextView)
	private CustomTextView msgTextView;
	@ViewById(R.id.titleMsgTextView)
	private CustomTextView titleMsgTextView;
	@ViewById(R.id.imageView)
	private PreserveAspectRatioImageView imageView;
	@ViewById(R.id.buttonsLayout)
	private LinearLayout buttonsLayout;
	@ViewById(R.id.separatorView)
	private View separatorView;

	/**
	 * True from the start of the image download until either callback runs; getTitle reads it to
	 * choose between the loading and attention strings.
	 */
	private boolean loading = false;

	/**
	 * Set in initialize and read by every later step; it stays null when the insecurity type is
	 * neither 0 nor 1 or the configuration lacks that message, and then nothing is shown.
	 */
	private PublicConfiguration.InsecureDeviceMessage insecureDeviceMessage;

	@Override
	public String getTitle(Resources resources) {
		// With null resources the title is an empty string rather than null.
		String title = "";
		if (resources != null) {
			if (loading) {
				title = resources.getString(R.string.loading);
			} else {
				title = resources.getString(R.string.attention);
			}
		}
		return title;
	}

	@Override
	public String getSubtitle(Resources resources) {
		return null;
	}

	@Override
	protected int onCreateViewId() {
		return R.layout.fragment_insecure_device_message;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initialize();
	}

	/**
	 * Any missing link in the chain (host activity of another type, no session, no configuration,
	 * no message) silently leaves the layout unfilled.
	 */
	private void initialize() {
		InsecureDeviceMessageActivity insecureDeviceMessageActivity = getInsecureDeviceMessageActivity();
		if (insecureDeviceMessageActivity != null) {
			Session session = getSession();
			if (session != null) {
				PublicConfiguration publicConfiguration = session
						.getPublicConfiguration();
				if (publicConfiguration != null) {
					int insecurityType = insecureDeviceMessageActivity
							.getInsecurityType();
					// 0: debugging device, 1: rooted device
					if (insecurityType == 0) {
						insecureDeviceMessage = publicConfiguration
								.getDebuggingDeviceMessage();
					} else if (insecurityType == 1) {
						insecureDeviceMessage = publicConfiguration
								.getRootedDeviceMessage();
					}
					if (insecureDeviceMessage != null) {
						// A null or empty URL both count as no image, so the screen is filled
						// immediately with no download.
						if (!TextUtils.isEmpty(insecureDeviceMessage
								.getImageUrl())) {
							// The indicator is hidden again in onDownloadEnds or onDownloadFailed.
							showProgressIndicator();
							startImageDownload();
						} else {
							showInsecureDeviceInformation();
						}
					}
				}
			}
		}
	}

	private InsecureDeviceMessageActivity getInsecureDeviceMessageActivity() {
		InsecureDeviceMessageActivity insecureDeviceMessageActivity = null;
		FragmentActivity activity = getActivity();
		if (activity instanceof InsecureDeviceMessageActivity) {
			insecureDeviceMessageActivity = (InsecureDeviceMessageActivity) activity;
		}
		return insecureDeviceMessageActivity;
	}

	/**
	 * The downloader takes a list, so the single URL is wrapped in a one-element list; this
	 * fragment is passed as the listener that receives the callbacks.
	 */
	private void startImageDownload() {
		if (insecureDeviceMessage != null) {
			String imageUrl = insecureDeviceMessage.getImageUrl();
			if (imageUrl != null) {
				// Set before the download starts so a title requested meanwhile reads as loading.
				loading = true;
				ArrayList<String> imageUrlList = new ArrayList<>();
				imageUrlList.add(imageUrl);
				SessionImageContentsDownloader sessionImageContentsDownloader = new SessionImageContentsDownloader(
						getToolBox(), imageUrlList, this);
				sessionImageContentsDownloader.start();
			}
		}
	}

	/**
	 * Called once, either from initialize or from a download callback, and appends one button per
	 * action to buttonsLayout.
	 */
	private void showInsecureDeviceInformation() {
		if (insecureDeviceMessage != null) {
			titleMsgTextView.setText(insecureDeviceMessage.getTitle());
			msgTextView.setText(insecureDeviceMessage.getMessage());
			final ArrayList<PublicConfiguration.InitialMessageAction> actionsList = insecureDeviceMessage
					.getActions();
			if (actionsList != null && actionsList.size() > 0) {
				int actionsListLength = actionsList.size();
				for (int i = 0; i < actionsListLength; i++) {
					final PublicConfiguration.InitialMessageAction action = actionsList.get(i);
					String actionText = action.getDescription();
					final String url = action.getUrl();

					// The first action gets the positive style and the rest the secondary style;
					// for three actions that is positive, secondary, secondary.
					CustomButton button = new CustomButton(getActivity(), null,
							(i == 0) ? R.attr.GeneralPositiveButtonStyle
									: R.attr.GeneralSecondaryButtonStyle);
					button.setText(actionText);
					button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							boolean trace = action.getTrace();
							if (trace) {
								// The traced name is the action's trace method, or its URL when
								// that is empty.
								String traceMethod = action.getTraceMethod();
								if (TextUtils.isEmpty(traceMethod)) {
									traceMethod = url;
								}
								traceUserInteraction(traceMethod);
							}

							// A non-empty URL is dispatched by content type, and a null content
							// type does nothing; an action without a URL acts as the dismiss
							// button.
							if (!TextUtils.isEmpty(url)) {
								PublicConfiguration.ContentType contentType = action
										.getContentType();
								if (contentType != null) {
									switch (contentType) {
									// Web content opens inside the app in a web fragment titled
									// with the action's title.
									case WEB:
										BaseFragment webViewFragment = WebViewFragment
												.newInstance(
														action.getTitle(), url);
										navigateToFragment(webViewFragment);
										break;

									case VIDEO:
									case PDF:
										Tools.launchBrowser(getActivity(), url);
										break;

									case APP:
										String appReference = action
												.getAppReference();
										// An app action without a reference does nothing.
										if (!TextUtils.isEmpty(appReference)) {
											Tools.launchAppOrPlayStore(
													getActivity(),
													appReference, null);
										}
										break;

									case UNKNOWN:
										Tools.launchBrowser(getActivity(), url);
										break;
									}
								}
							} else {
								closeActivityAndContinue();
							}
						}
					});

					buttonsLayout.addView(button);
				}
				// Only shown when at least one button was added.
				separatorView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Finishes the host activity. For the rooted type it first records on the session that the
	 * rooted message was shown; the debugging type just finishes.
	 */
	private void closeActivityAndContinue() {
		InsecureDeviceMessageActivity insecureDeviceMessageActivity = getInsecureDeviceMessageActivity();
		if (insecureDeviceMessageActivity != null) {
			// only for rooted type
			if (insecureDeviceMessageActivity.getInsecurityType() == 1) {
				Session session = getSession();
				if (session != null) {
					session.setRootedDeviceShown();
				}
			}

			insecureDeviceMessageActivity.finish();
		}
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public void onDownloadEnds(SessionImageContentsDownloader downloader,
			String contentUrl) {
		Session session = getSession();
		if (session != null) {
			// The downloaded bytes are read back from the session's image cache by URL; on a cache
			// miss the image is left unset but the text is still shown.
			SimpleByteArrayLruCache.CachedContent imageCachedContent = session
					.getCachedImageContent(getActivity(), contentUrl);
			if (imageCachedContent != null) {
				byte[] bytes = imageCachedContent.value;
				// The bitmap is decoded bounded to the image view's current width.
				Bitmap bitmap = Tools.createBitmapBoundTo(bytes,
						imageView.getWidth());
				BitmapDrawable bitmapDrawable = new BitmapDrawable(
						getResources(), bitmap);
				imageView.setImageDrawable(bitmapDrawable);
			}
		}
		loading = false;
		// Reset after loading is cleared so the title switches from loading to attention.
		setTitle(getString(R.string.attention));
		hideProgressIndicator();
		showInsecureDeviceInformation();
	}

	@Override
	public void onDownloadFailed(SessionImageContentsDownloader downloader,
			String contentUrl) {
		hideProgressIndicator();
		// With the image hidden the message is laid out without an empty image area.
		imageView.setVisibility(View.GONE);
		// Show the message without the image
		loading = false;
		setTitle(getString(R.string.attention));
		showInsecureDeviceInformation();
	}

	@Override
	public void onAllDownloadEnds(SessionImageContentsDownloader downloader,
			ArrayList<String> downloadedContentsURLs) {
	}
}
