/*
 * Builds the public home screen shown before login. It has fixed action buttons, extra link
 * buttons generated from the session's public configuration, and a paging banner carousel that
 * advances on a timer. onCreate starts background image downloads for banners and link icons. Each
 * finished link icon is set on the button tagged with that link's url. On each resume, the banners
 * whose bytes are already cached become the pager's data, and a Handler chain of showNextImage
 * calls advances them. onPause saves the index and cancels the chain; a user drag also cancels it
 * until the next page selection restarts it.
 */
package com.rensatec.buzz.modules.public_area;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsDeprecation;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.base.BaseFragment;
import com.rensatec.buzz.commons.ui.components.Btn03Component;
import com.rensatec.buzz.commons.ui.components.PreserveAspectRatioImageView;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.model.PublicConfiguration.PublicHomeBanner;
import com.rensatec.buzz.model.PublicConfiguration.PublicHomeLink;
import com.rensatec.buzz.model.RemoteManager;
import com.rensatec.buzz.model.RemoteManagerRegistration;
import com.rensatec.buzz.modules.location.PoiMapFragment;
import com.rensatec.buzz.modules.personal_area.ContactYourManagerFragment;
import com.rensatec.buzz.modules.personal_area.RequestManagerFragment;
import com.rensatec.buzz.modules.security.AutomaticAccessFragment;
import com.rensatec.buzz.modules.security.processes.DevicesManagementProcess;
import com.rensatec.buzz.modules.startup.MainActivity;
import com.rensatec.buzz.modules.transfers.OperationActivity;
import com.cybenor.blocks.annotations.ViewById;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts as the click listener for the fixed buttons, the listener for image download callbacks and
 * the pager's page change listener, so all three event sources update the same fields.
 */
public class PublicAreaFragment extends BaseFragment implements View.OnClickListener, SessionImageContentsDownloader.SessionImageContentsDownloadListener, ViewPager.OnPageChangeListener {

    /**
     * Created only after the default banner has been laid out (see onDefaultBannerLayout); it is
     * null before then, which is why resumeBanners checks it before refreshing.
     */
    private                 BannersPagerAdapter                   bannersPagerAdapter;
    public static final     String                                TAG                      = "com.rensatec.buzz.modules.public_area.PublicAreaFragment";
    /**
     * Session state key under which pauseBanners stores the banner index that a later resume
     * restores.
     */
    private static final    String                                CURRENT_INDEX_STATE_VALUE= TAG + ".currentIndex";
    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult for the fine
     * location permission needed before the map opens.
     */
    public static final int                                       RESULT_CODE_ACCESS_FINE_LOCATION = 2;
    /**
     * Configured banners that have both a target url and an image url, appended once by
     * downloadBanners in onCreate; these are the display candidates.
     */
    private                 ArrayList<PublicHomeBanner>           bannerList               = new ArrayList<>();
    /**
     * Subset of bannerList whose image bytes were in the session cache at the last resume; it is
     * both the pager's data set and the list the timer cycles through.
     */
    private                 ArrayList<PublicHomeBanner>           downloadedBannerList     = new ArrayList<>();
    /**
     * Index of the next banner to show. showNextImage reads it and then increments it, so after
     * showing position 2 it holds 3; onPageSelected overwrites it with the page that was landed
     * on.
     */
    private                 AtomicInteger                         currentIndex             = new AtomicInteger();
    /**
     * Drives the auto-advance timer. Non-null means a chain of delayed showNextImage calls may be
     * pending; destroyHandler cancels it and sets it to null, which onPageSelected reads as the
     * cue to start a new chain.
     */
    private                 Handler                               handler;
    /**
     * True until the default banner's first layout pass; it decides whether a resume holds the
     * default banner for the configured time or continues at the saved index.
     */
    private                 boolean                               isFirstOnCreate          = true;
    private                 int                                   currentApiVersion;

    /**
     * Placeholder banner that shows until the carousel takes over; its measured height is copied
     * to the pager.
     */
    @ViewById(R.id.defaultBanner)
    private ViewGroup defaultBanner;
    @ViewById(R.id.loginButton)            private CustomButton loginButton;
    @ViewById(R.id.contactYourManagerButton) private CustomButton contactYourManagerButton;
    @ViewById(R.id.mapButton)              private CustomButton mapButton;
    @ViewById(R.id.enrollmentButton)       private CustomButton enrollmentButton;
    @ViewById(R.id.yourOpinionButton)      private CustomButton yourOpinionButton;
    @ViewById(R.id.mobileCashButton)       private CustomButton mobileCashButton;
    @ViewById(R.id.buttonContainer)        private LinearLayout buttonContainer;
    @ViewById(R.id.separatorView)          private View         separatorView;
    @ViewById(R.id.bannersContainer)       private LinearLayout bannersContainer;
    @ViewById(R.id.viewPager)              private ViewPager    viewPager;

    @ViewById(R.id.automaticAccessButton)  private Btn03Component automaticAccessButton;

    @Override
    public String getTitle(Resources resources) {
        return resources.getString(R.string.welcome_to_bbva);
    }

    @Override
    public String getSubtitle(Resources resources) {
        return null;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    protected int onCreateViewId() {
        return R.layout.fragment_public_area;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs once per fragment instance, so the downloads are not restarted when the
        // view is rebuilt; downloadBanners also fills bannerList, which every resumeBanners call
        // reads.
        super.onCreate(savedInstanceState);
        downloadBanners();
        downloadHomeLinks();
        Session session = getSession();
        // Clears the session's starting flag if it is still set.
        if (session!= null ) {
            if (session.isStarting()) {
                session.setStarting(false);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        loginButton.setOnClickListener(this);
        automaticAccessButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);
        contactYourManagerButton.setOnClickListener(this);
        yourOpinionButton.setOnClickListener(this);
        mobileCashButton.setOnClickListener(this);
        // Empties the container before adding one button per configured link, so a recreated view
        // does not keep buttons from an earlier pass.
        buttonContainer.removeAllViews();

        Session session = getSession();
        if (session!=null) {
            PublicConfiguration conf =  session.getPublicConfiguration();
            // The enrollment button gets a listener only when the configuration allows enrollment;
            // otherwise it is hidden. With no configuration it keeps its layout state and gets no
            // listener, so taps do nothing.
            if (conf!=null) {
                boolean enrollment = conf.getEnrollment();
                if (enrollment) {
                    enrollmentButton.setOnClickListener(this);
                } else {
                    enrollmentButton.setVisibility(View.GONE);
                }
            }

            ArrayList<PublicConfiguration.PublicHomeLink> links = session.getConfiguredPublicHomeLinks();
            if (links!=null && links.size()>0) {
                for (final PublicConfiguration.PublicHomeLink link: links ) {
                    if (link!=null) {
                        final String url = link.getUrl();
                        final String description = link.getDescription();
                        // Links missing a url or a description are skipped. The url also becomes
                        // the view tag that refreshImageDrawable later uses to find this button.
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(description)) {
                            CustomButton cmButton = new CustomButton(getActivity(),null,R.attr.PublicAreaButtons);
                            cmButton.setText(description);
                            cmButton.setTag(url);
                            // Starts with a bundled icon; loadPublicHomeLinkImage replaces it once
                            // the link image is in the cache.
                            cmButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icn_t_iconlib_d06_b1,0,0,0);
                            cmButton.setOnClickListener(new View.OnClickListener() {
                                 @Override
                                 public void onClick(View v) {
                                     PublicConfiguration.ContentType contentType = link.getContentType();
                                     String title = link.getTitle();
                                     // An empty link title falls back to the button text.
                                     if (TextUtils.isEmpty(title)) {
                                         title = description;
                                     }
                                     String appKey = link.getAppReference();
                                     boolean trace = link.getTrace();
                                     String traceId = link.getTraceMethod();
                                     handlePublicConfigurationContentType(contentType,url,title,appKey,trace,traceId,null);
                                 }
                            });
                            buttonContainer.addView(cmButton);
                            String imageUrl = link.getImageUrl();
                            // If the image is already cached it is applied now; otherwise nothing
                            // changes here, and onDownloadEnds applies it when the download
                            // started in onCreate finishes.
                            if (!TextUtils.isEmpty(imageUrl)) {
                                loadPublicHomeLinkImage(imageUrl);
                            }
                        }
                    }
                }
            }
        }
        // Runs after the link buttons are added and only sets texts and visibility of the fixed
        // buttons.
        setupButtons();
    }

    /**
     * Called from the default banner's global layout callback, when its height is known; the pager
     * takes that height, so the carousel fills the same space as the placeholder.
     */
    private void initImagesViewPager() {
        bannersPagerAdapter = new BannersPagerAdapter();
        viewPager.setAdapter(bannersPagerAdapter);
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.setOnPageChangeListener(this);
        int height = defaultBanner.getHeight();
        ViewGroup.LayoutParams layoutParams = viewPager.getLayoutParams();
        if (layoutParams!=null) {
            layoutParams.height = height;
            viewPager.setLayoutParams(layoutParams);
        }
    }

    /**
     * Picks the online or offline remote manager by login state; a manager with contents changes
     * the contact button label. A stored session token shows the automatic access button and
     * separator and relabels the login button.
     */
    private void setupButtons() {
        Session session = getSession();
        if (session!=null) {
            RemoteManager manager;
            if (session.isLogged()) {
                manager = session.getOnlineRemoteManager();
            } else {
                manager = session.getOfflineRemoteManager();
            }
            if (manager!=null && manager.hasContents()) {
                contactYourManagerButton.setText(getString(R.string.contact_your_manager));
            } else {
                contactYourManagerButton.setText(getString(R.string.contact_with_bbva));
            }
            if (session.hasSessionToken()) {
                automaticAccessButton.setVisibility(View.VISIBLE);
                separatorView.setVisibility(View.VISIBLE);
                loginButton.setText(R.string.global_position);
            } else {
                automaticAccessButton.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
                loginButton.setText(R.string.to_gain_access);
            }
        }
    }

    /**
     * Shows the banner at currentIndex, advances the index and schedules itself again. With 3
     * banners, once the index reaches 3 compareAndSet resets it to 0, so positions cycle 0, 1, 2,
     * 0. An empty list schedules nothing and ends the chain.
     */
    private synchronized void showNextImage() {
        Session session = getSession();
        if (session!=null && downloadedBannerList!=null) {
            int quantity = downloadedBannerList.size();
            if (quantity>0) {
                currentIndex.compareAndSet(quantity,0);
                final PublicHomeBanner banner =  downloadedBannerList.get(currentIndex.get());
                viewPager.setCurrentItem(currentIndex.get(),true);
                currentIndex.incrementAndGet();
                // Defaults to 10 seconds; a banner delay of 5 gives 5000 ms. The delay belongs to
                // the banner just shown, so it sets how long that banner stays on screen.
                int delayMillis = 10000;
                Integer delay = banner.getDelayInSeconds();
                if (delay!=null) {
                    delayMillis = delay * 1000;
                }
                Tools.logLine(TAG,"showNextImage in " + (delayMillis/1000) +  " seconds");
                // Each run posts the next one, forming a chain that only
                // removeCallbacksAndMessages in destroyHandler stops.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNextImage();
                    }
                },delayMillis);
            }
        }
    }

    /**
     * Finds the link button by its url tag from onViewCreated; if no CustomButton has that tag,
     * nothing changes. The bitmap replaces the left compound drawable.
     */
    protected void refreshImageDrawable(PublicHomeLink link, Bitmap bmp) {
        View viewToSet =  buttonContainer.findViewWithTag(link.getUrl());
        if (viewToSet instanceof CustomButton) {
            CustomButton btn = (CustomButton)viewToSet;
            btn.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),bmp), null,null,null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ToolsTracing.sendState("inicio");

        // Runs again on each resume so labels and visibility follow the current login and token
        // state; resumeBanners then rebuilds the carousel from the cache.
        setupButtons();
        resumeBanners();
    }

    /**
     * Collects the image urls of links that have both a url and an image url and starts one
     * downloader for all of them; this fragment gets a callback per image. Nothing starts when no
     * link qualifies.
     */
    private void downloadHomeLinks() {
        Session session = getSession();
        if (session!=null) {
            ArrayList<String> urlListLinks = new ArrayList<>();
            ArrayList<PublicHomeLink> links = session.getConfiguredPublicHomeLinks();
            if (links!=null && links.size()>0) {
                for (final PublicHomeLink link: links) {
                    if (link != null) {
                        final String url = link.getUrl();
                        final String imageUrl = link.getImageUrl();
                        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
                            urlListLinks.add(imageUrl);
                        }
                    }
                }
            }

            if (urlListLinks.size()>0) {
                new SessionImageContentsDownloader(getToolBox(),urlListLinks,this).start();
            }
        }
    }

    /**
     * Fills bannerList with banners that have a target url and an image url, then downloads their
     * images, passing the display width in pixels. The width stays null if resources or metrics
     * are unavailable. bannerList is only appended to, so this depends on running once per
     * instance.
     */
    private void downloadBanners() {
        Session session = getSession();
        if(session!=null) {
            ArrayList<String> urlListBanners = new ArrayList<>();
            ArrayList<PublicHomeBanner> banners = session.getConfiguredHomeBanners();
            if (banners!=null && banners.size()>0) {
                for(final PublicHomeBanner banner : banners) {
                    if (banner != null) {
                       final String imageUrl = banner.getImageUrl();
                       final String url = banner.getUrl();
                       if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(imageUrl)) {
                            urlListBanners.add(imageUrl);
                            bannerList.add(banner);
                       }
                    }
                }
            }
            if (urlListBanners.size()>0) {
                Integer width = null;
                Resources res = getResources();
                if (res!=null) {
                    DisplayMetrics metrics = res.getDisplayMetrics();
                    if (metrics!=null) {
                       width = metrics.widthPixels;
                    }
                }
                new SessionImageContentsDownloader(getToolBox(),urlListBanners,width,this).start();
            }

        }
    }

    /**
     * Rebuilds downloadedBannerList from bannerList in configuration order, keeping only banners
     * whose bytes are cached now; banners still downloading wait until the next resume. On the
     * first pass the default banner stays for the configured time before the carousel starts at 0;
     * later passes continue at the saved index.
     */
    private void resumeBanners() {
        Session session = getSession();
        if (session != null) {
            downloadedBannerList.clear();
            for (PublicHomeBanner banner : bannerList) {
                if (banner != null) {
                    String imageUrl = banner.getImageUrl();
                    SimpleByteArrayLruCache.CachedContent cc = session.getCachedImageContent(getActivity(), imageUrl);
                    if (cc != null) {
                        byte[] bytes = cc.value;
                        if (bytes != null) {
                            downloadedBannerList.add(banner);
                        }
                    }
                }
            }
        }
        // With no cached banner nothing is scheduled and the default banner keeps showing.
        if (downloadedBannerList.size()>0) {
            if (defaultBanner!=null) {
                ViewTreeObserver observer = defaultBanner.getViewTreeObserver();
                if (observer != null) {
                    // Waits for a layout pass so the default banner has a real height to give the
                    // pager in initImagesViewPager.
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (defaultBanner != null) {
                                ViewTreeObserver observer = bannersContainer.getViewTreeObserver();
                                ToolsDeprecation.removeOnGlobalLayoutListener(observer, this);
                            }
                            onDefaultBannerLayout();
                        }
                    });
                }
            }

            // A new Handler is made on each resume; pauseBanners cancels and drops the previous
            // one.
            handler = new Handler();

            if (isFirstOnCreate) {
               currentIndex.set(0);
                if (session!= null) {
                    // The configured default time is passed straight to postDelayed as
                    // milliseconds; the log divides it by 1000 to print seconds.
                    Integer interval = session.getConfiguredDefaultHomeBannerTime();
                    Tools.logLine(TAG,"onResume showing next image in " + (interval/1000) + " seconds. (Default time)");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the placeholder and starts the chain at index 0.
                            defaultBanner.setVisibility(View.GONE);
                            showNextImage();
                        }
                    },interval);
                }
            } else {
               // Later resumes continue from the index saved by pauseBanners; an index past the
               // rebuilt list starts over at 0. If no index was saved, no timer is started.
               if (session!=null) {
                    Integer index = (Integer)session.getStateValue(CURRENT_INDEX_STATE_VALUE);
                    if (index!=null) {
                        currentIndex.set(index < downloadedBannerList.size() ? index : 0);
                        showNextImage();
                    }
               }
            }
        }
        // Lets an existing adapter pick up the rebuilt list; on the first pass the adapter is only
        // created later, by the layout callback.
        if (bannersPagerAdapter!=null) {
            bannersPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * On the first pass the default banner stays visible, because the delayed runnable in
     * resumeBanners hides it. On later passes it is hidden at once, because the carousel resumes
     * immediately. It then clears isFirstOnCreate.
     */
    private void onDefaultBannerLayout() {
        initImagesViewPager();
        if (!isFirstOnCreate) {
            defaultBanner.setVisibility(View.GONE);
        }
        isFirstOnCreate = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseBanners();
    }

    /**
     * Saves the index of the banner on screen. After showNextImage, currentIndex points one past
     * it, so 3 is saved as 2, and 0 stays 0. It then stops the timer. With no cached banners it
     * neither saves nor cancels anything.
     */
    private void pauseBanners() {
        if (downloadedBannerList.size()>0) {
            Session session = getSession();
            if (session!=null) {
                int actualIndex = currentIndex.get();
                if (actualIndex>0) {
                    --actualIndex;
                }
                session.putStateValue(CURRENT_INDEX_STATE_VALUE, actualIndex);
            }
            destroyHandler();
        }
    }

    /**
     * Removes every pending runnable and message, then nulls the field; onPageSelected reads null
     * as "no timer running".
     */
    private void destroyHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by identity against the fixed buttons and does nothing without a session.
        // Link buttons have their own listeners and never reach this method.
        Session session = getSession();
        if (session!=null) {
            if (v == loginButton) {
                showMainActivity();
            } else if (v == automaticAccessButton) {
                showAutomaticAccessFragment();
            } else if (v == mapButton) {
                showMapFragment();
                traceUserInteraction("appStandalonePublicBranchesATMs");
            } else if (v == contactYourManagerButton) {
                showManagerFragment();
                traceUserInteraction("appStandalonePublicContactAdvisor");
            } else if (v==enrollmentButton) {
                invokeEnrollmentProcess();
            } else if (v==yourOpinionButton) {
                // Only shows a toast.
                Toast.makeText(getActivity(),"Opini\u00f3n",Toast.LENGTH_LONG).show();
            } else if (v == mobileCashButton) {

                // If the external app is installed, its launch intent is started; otherwise its
                // store page is opened with the market scheme, falling back to the web url if no
                // activity handles that scheme.
                if(this.estaInstaladaAplicacion("com.dinerorapido.bancamovil",getActivity().getApplicationContext()))
                {
                    Context c= getActivity();
                    Intent i = c.getPackageManager().getLaunchIntentForPackage("com.dinerorapido.bancamovil");
                    startActivity(i);
                }else{
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dinerorapido.bancamovil")));
                    } catch (ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.dinerorapido.bancamovil")));
                    }
                }
            }
        }
    }

    /**
     * Reports whether the package is installed by asking PackageManager for its info;
     * NameNotFoundException counts as not installed.
     */
    private boolean estaInstaladaAplicacion(final String nombrePaquete, Context contexto) {

        PackageManager pckManager = contexto.getPackageManager();

        PackageInfo packageInfo;

        try {
            packageInfo = pckManager.getPackageInfo(nombrePaquete, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        return packageInfo != null;
    }

    private void invokeEnrollmentProcess() {
        FragmentActivity act = getActivity();
        OperationActivity.invokePreEnrollment(act);
    }

    private void showMainActivity() {
        Intent intent = new Intent(getActivity(),MainActivity.class);
        startActivity(intent);
    }

    /**
     * Creates a device management process and puts its id in a bundle. It then launches
     * MainActivity with extras naming AutomaticAccessFragment as the target, the sub-home
     * navigation type, that bundle and a later-navigate flag.
     */
    private void showAutomaticAccessFragment() {
        Activity activity = getActivity();
        if (activity!=null) {
            DevicesManagementProcess process = DevicesManagementProcess.newInstance(getActivity());
            Bundle bundle = new Bundle();
            bundle.putString("com.rensatec.buzz.modules.transfers.BaseProcessFragment.PARAM_PROCESS_ID", process.getId());
            Intent intent = new Intent(activity,MainActivity.class);
            intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_CLAZZ", AutomaticAccessFragment.class.getName());
            intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_TYPE", MainActivity.NavigationTypes.SUBHOME);
            intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_NAVIGATE_BUNDLE",bundle);
            intent.putExtra("com.rensatec.buzz.modules.startup.MainActivity.PARAM_LATER_NAVIGATE",true);
            startActivity(intent);
        }
    }

    /**
     * From API 23, fine location must be granted at runtime. If it is missing, a request is made
     * and onRequestPermissionsResult opens the map once it is granted. Below API 23, or when the
     * permission is already held, the map opens directly.
     */
    private void showMapFragment() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int verificarPermisoReadContacts = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
            if (verificarPermisoReadContacts != PackageManager.PERMISSION_GRANTED) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {

                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RESULT_CODE_ACCESS_FINE_LOCATION);
                } else {

                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RESULT_CODE_ACCESS_FINE_LOCATION);
                }
            } else {
                navigateToFragment(PoiMapFragment.newInstance());
            }
        } else {
            navigateToFragment(PoiMapFragment.newInstance());
        }

    }

    /**
     * Falls back in three steps. A manager with contents (online if logged in, otherwise offline)
     * opens the contact screen. Failing that, stored registration contents open the request
     * screen. Otherwise the user confirms a call to the support line, with a message worded by
     * login state.
     */
    private void showManagerFragment() {
        RemoteManager manager;
        Session session = getSession();

        if(session != null) {
            boolean isLogged = session.isLogged();
            if (isLogged) {
                manager = session.getOnlineRemoteManager();
            } else {
                manager = session.getOfflineRemoteManager();
            }
            boolean hasManagerInformation = false;
            if (manager!=null){
                hasManagerInformation = manager.hasContents();
            }
            if (hasManagerInformation) {
                navigateToFragment(ContactYourManagerFragment.newInstance());
            } else {
                boolean hasRegistrationInformation = false;
                RemoteManagerRegistration registration = session.getRemoteManagerRegistration();
                if (registration!=null) {
                    hasRegistrationInformation = registration.hasRegistrationContents();

                }
                if (hasRegistrationInformation) {
                    navigateToFragment(RequestManagerFragment.newInstance());
                } else {
                    String bbvaLineNumber = Tools.getBBVALinePhoneNumber(session);
                    String message;
                    if (session.isLogged()) {
                        message = getString(R.string.call_customer_care_confirmation,bbvaLineNumber);
                    } else {
                        message = getString(R.string.call_bbva_line_question, bbvaLineNumber);
                    }
                    Tools.makeCallConfirmation(getActivity(),bbvaLineNumber, message);
                }
            }

        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only a single granted result opens the map. Any other outcome for this request code goes
        // to the superclass, and other request codes are not handled here.
        if (requestCode == RESULT_CODE_ACCESS_FINE_LOCATION) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                navigateToFragment(PoiMapFragment.newInstance());
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    protected void onNotificationPosted(String notification, Object info) {
        // Any posted notification only hides the progress indicator; the notification and its info
        // are not inspected.
        hideProgressIndicator();
    }

    /**
     * Finds the first configured link whose image url matches, ignoring case, and reads its bytes
     * from the session cache. The bytes are scaled to the menu icon size and set on that link's
     * button. The loop stops at the first match even if nothing is cached; a url that matches no
     * link, such as a banner image, changes nothing.
     */
    private void loadPublicHomeLinkImage(String iconUrl) {

        Activity activity = getActivity();
        Session session = getSession();
        if (session!=null && activity!=null) {
            Resources resources = getResources();
            if (resources!=null) {
                ArrayList<PublicHomeLink> links = session.getConfiguredPublicHomeLinks();
                if (links!=null && links.size()>0) {
                    for (PublicHomeLink link: links) {
                        String imgURL = link.getImageUrl();
                        if (imgURL!=null && imgURL.equalsIgnoreCase(iconUrl)) {
                            SimpleByteArrayLruCache.CachedContent cc = session.getCachedImageContent(getActivity(),iconUrl);
                            if (cc!=null) {
                                byte [] bytes = cc.value;
                                int iconSize = resources.getDimensionPixelSize(R.dimen.slidingmenu_icon_size);
                                Bitmap bitmap = Tools.createBitmapBoundTo(bytes, iconSize);
                                refreshImageDrawable(link, bitmap);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }


    @Override
    public void onAllDownloadEnds(SessionImageContentsDownloader downloader, ArrayList<String> urlList) {
        // We are waiting to get each image url, because we are going to refresh bitmaps independently.
    }

    /**
     * Called for each finished image from both downloaders. Only link images take effect here;
     * banner images are picked up from the cache on the next resume.
     */
    @Override
    public void onDownloadEnds(SessionImageContentsDownloader downloader, String imageURL) {
        loadPublicHomeLinkImage(imageURL);
    }

    /**
     * Failures are ignored: the link keeps its bundled icon, and the banner is left out because it
     * is not cached.
     */
    @Override
    public void onDownloadFailed(SessionImageContentsDownloader downloader, String objectURL) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int selectedIndex) {
        Tools.logLine(TAG,"OnPageSelected:" + selectedIndex);
        currentIndex.set(selectedIndex);
        if (handler==null) {
            int quantity =  downloadedBannerList.size();
            if (selectedIndex<quantity) {
                PublicConfiguration.PublicHomeBanner banner = downloadedBannerList.get(selectedIndex);
                if (banner!=null) {
                    int delayMillis = 10000;
                    Integer delay = banner.getDelayInSeconds();
                    if (delay!=null) {
                        delayMillis = delay * 1000;
                    }
                    handler = new Handler();
                    Tools.logLine(TAG,"onPageSelected showing next image in " + (delayMillis/1000) +  "seconds");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showNextImage();
                        }
                    },delayMillis);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // A drag cancels the auto-advance chain so the timer does not move the page mid-swipe;
        // onPageSelected restarts it after the page settles.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            Tools.logLine(TAG,"onPageScrollStateChanged: ViewPager.SCROLL_STATE_DRAGGING");
            destroyHandler();
        }
    }

    /**
     * Pages over downloadedBannerList, building one image view per position. Each page object is
     * the view itself, which is why isViewFromObject compares identities.
     */
    class BannersPagerAdapter extends PagerAdapter {

        private int screenWidth;

        /**
         * Stores the display width in pixels to bound decoded banner bitmaps; it stays 0 when no
         * activity, window manager or display is available.
         */
        public BannersPagerAdapter() {
            Activity context = getActivity();
            if (context!=null) {
                WindowManager windowManager = context.getWindowManager();
                if (windowManager!=null) {
                    Display display = windowManager.getDefaultDisplay();
                    if (display!=null) {
                        Point screenDimensions = new Point();
                        display.getSize(screenDimensions);
                        screenWidth = screenDimensions.x;
                    }
                }
            }
        }

        @Override
        public int getCount() {
            return (downloadedBannerList!=null) ? downloadedBannerList.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (object == view);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is enough, because instantiateItem returns the view itself as the
            // page key.
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
           Session session = getSession();
           Context context = getActivity();
           PreserveAspectRatioImageView imageView = new PreserveAspectRatioImageView(context);

           int quantity =  downloadedBannerList.size();
           if (position < quantity) {
                final PublicHomeBanner banner = downloadedBannerList.get(position);
                if (banner!=null) {
                    String imageUrl = banner.getImageUrl();
                    SimpleByteArrayLruCache.CachedContent cc = session.getCachedImageContent(getActivity(), imageUrl);
                    if (cc!=null) {
                        byte [] bytes = cc.value;
                        imageView.setImageDrawable(new BitmapDrawable(getResources(), Tools.createBitmapBoundTo(bytes, screenWidth)));
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PublicConfiguration.ContentType contentType = banner.getContentType();
                                String title = banner.getTitle();
                                if (TextUtils.isEmpty(title)) {
                                    title = banner.getDescription();
                                }
                                String url = banner.getUrl();
                                String appKey = banner.getAppReference();
                                boolean trace = banner.getTrace();
                                String traceId = banner.getTraceMethod();
                                handlePublicConfigurationContentType(contentType,url,title,appKey,trace,traceId,null);
                            }
                        });
                    }
                }
            }
           container.addView(imageView);
           return imageView;
        }
    }
}
