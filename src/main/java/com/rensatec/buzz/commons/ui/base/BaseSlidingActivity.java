/*
 * Abstract activity base that adds a slide-out side menu to a navigable activity. The menu opens
 * and closes from an action bar item, the back key or its own link buttons. onCreate builds the
 * SlidingMenu around a MenuLayout when an action bar exists. For a valid session it also creates a
 * shake detector, whose observer is registered between onResume and onPause.
 * reconstructButtonsContainer fills the menu from configured links, and each button runs
 * executeMenuLink, which routes product families to navigateToSubHomeFragment and other types to
 * the top fragment. The menu's open and close callbacks keep an open flag that holds back the
 * quiero menu, and they notify the top fragment; subclasses supply the icon, the fixed-button
 * handler and the per-fragment button highlight.
 */
package com.rensatec.buzz.commons.ui.base;

import android.app.ActionBar;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.commons.tools.ToolsTracing;
import com.rensatec.buzz.commons.ui.components.CheckableButton;
import com.rensatec.buzz.commons.ui.menu.OptionMenu;
import com.rensatec.buzz.commons.ui.menu.OptionMenuItem;
import com.rensatec.buzz.commons.ui.widget.CustomButton;
import com.rensatec.buzz.model.PublicConfiguration;
import com.rensatec.buzz.modules.sliding_menu.MenuLayout;
import com.rensatec.buzz.sensors.ShakeDetector;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The activity registers itself as the sliding menu's close, closed and open listener and as the
 * shake observer, so those callbacks below arrive here.
 */
public abstract class BaseSlidingActivity extends BaseNavigableActivity
        implements SlidingMenu.OnClosedListener, SlidingMenu.OnCloseListener,
                   SlidingMenu.OnOpenListener, ShakeDetector.ShakeObserver {

    /**
     * Id given to the action bar item that toggles the side menu; onActionBarItemClicked compares
     * against it to tell that item apart from those the superclass handles.
     */
    public static final int MENU_ITEM_ID_SLIDING_MENU = -1890;

    protected MenuLayout menu;
    protected SlidingMenu slidingMenu;
    protected OptionMenuItem slidingMenuItem;
    /**
     * Set true by onOpen and false by onClosed; showQuieroMenu reads it so the quiero menu stays
     * hidden while the side menu is open.
     */
    private AtomicBoolean isOpenMenu = new AtomicBoolean(false);

    /**
     * One listener shared by the four fixed menu buttons; the subclass tells them apart by the
     * view passed to onSlideMenuClick.
     */
    private View.OnClickListener slideMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            onSlideMenuClick(view);
        }
    };

    /**
     * Stays null when onCreate finds no action bar or no valid session, which is why the resume
     * and pause hooks check it before use.
     */
    private ShakeDetector shakeDetector = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActionBar actionBar = getActionBar();
        // Without an action bar neither the menu nor the shake detector is built, so menu and
        // slidingMenu stay null; the methods below that touch them assume this branch ran.
        if (actionBar != null) {
            createMenu();
            // Shake gesture only with a valid session
            final Session session = getSession();
            // The detector is created only here, so a session that becomes valid later gets no
            // shake handling in this activity instance.
            if (isValidSession(session)) {
                this.shakeDetector = new ShakeDetector(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Live data collection started on resume is paused in onPause, which limits it to the time
        // the activity is in front.
        ToolsTracing.collectLiveData();
        ToolsTracing.collectLiveData();
        if (shakeDetector != null) {
            shakeDetector.registerObserver(this);
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause mirrors the registration in onResume, so
        // shakeDetected is reached only while the activity is resumed.
        if (shakeDetector != null) {
            shakeDetector.unregisterObserver(this);
        }
        ToolsTracing.pauseCollectLiveData();
        super.onPause();
    }

    /**
     * Resource id of the icon placed on the action bar item that toggles the menu.
     */
    protected abstract int getSlidingMenuDrawableIconId();

    protected abstract void onSlideMenuClick(final View view);

    /**
     * Called with the top fragment after the menu has fully closed and after the link buttons are
     * rebuilt.
     */
    protected abstract void switchCurrentFragmentButton(final BaseFragment fragment);

    private void createMenu() {
        menu = new MenuLayout(this, getLogger());

        slidingMenu = new SlidingMenu(this);
        slidingMenu.setMenu(menu);
        slidingMenu.setMode(1);
        slidingMenu.setTouchModeAbove(2);
        slidingMenu.setTouchModeBehind(0);

        slidingMenu.setFadeDegree(0.35f);
        slidingMenu.setBehindScrollScale(0f);
        slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        // Close start closes the keyboard, fully closed resets the open flag and notifies the
        // fragment, and onOpen, which sets the flag, is wired through the secondary open listener.
        slidingMenu.setOnCloseListener(this);
        slidingMenu.setOnClosedListener(this);
        slidingMenu.setSecondaryOnOpenListener(this);

        // Attached only after the menu view and its listeners are set up.
        slidingMenu.attachToActivity(this, 0);

        // These fixed buttons are fields of the MenuLayout built at the top of this method, so
        // this wiring has to follow its construction.
        menu.superSearchButton.setOnClickListener(slideMenuClickListener);
        menu.loginButton.setOnClickListener(slideMenuClickListener);
        menu.logoutButton.setOnClickListener(slideMenuClickListener);
        menu.publicZoneButton.setOnClickListener(slideMenuClickListener);
    }

    /**
     * Both containers are cleared first, so a second call replaces the buttons rather than
     * appending; with null menuLinks they are only cleared and the top fragment is not notified.
     */
    public void reconstructButtonsContainer(ArrayList<PublicConfiguration.MenuLink> menuLinks,
                                      boolean checkPublic) {
        menu.productFamilyButtonsContainer.removeAllViews();
        menu.otherButtonsContainer.removeAllViews();

        if (menuLinks != null) {
            for (final PublicConfiguration.MenuLink menuLink : menuLinks) {
                if (menuLink == null) {
                    continue;
                }
                final String url = menuLink.getUrl();
                final String description = menuLink.getDescription();
                // A link needs both values: the url becomes the button tag used to find it again,
                // and the description becomes its label.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(description)) {
                    continue;
                }
                // With checkPublic set only public links are kept, e.g. a link whose public scope
                // is false is skipped even when its url and description are present.
                if (checkPublic && !menuLink.getPublicScope()) {
                    continue;
                }

                if (PublicConfiguration.ContentType.PRODUCT_FAMILY
                        .equals(menuLink.getContentType())) {
                    final Session session = getSession();
                    // Needs a session, and then one of: not logged in, products held for this url,
                    // or the force flag; a logged-in user with no products for the url and no
                    // force gets no button.
                    if (session != null && (!session.isLogged() || session.hasProducts(url) ||
                            menuLink.getForce())) {
                        // A CheckableButton, so unCheckSlidingButtons can clear its checked state
                        // later.
                        final CustomButton productFamilyView = new CheckableButton(this, null,
                                                                                   R.attr
                                                                                           .SlidingOptionButtonStyle);
                        // Tagging with the url lets refreshDrawableButtonContainer(MenuLink,
                        // Bitmap) locate this button with findViewWithTag.
                        productFamilyView.setTag(url);
                        productFamilyView.setText(description);
                        productFamilyView
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable
                                                                                    .icn_t_iconlib_d06_w, 0,
                                                                         0, 0);
                        productFamilyView.setCompoundDrawablePadding(getResources()
                                                                     .getDimensionPixelSize(R.dimen
                                                                             .slidingmenu_icon_padding));
                        productFamilyView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clicks are ignored while a progress indicator shows; otherwise
                                // the link runs and the menu is toggled shut.
                                if (!isShowingProgress()) {
                                    executeMenuLink(menuLink);
                                    toggleSlidingMenu();
                                }
                            }
                        });

                        // The default icon set above is replaced only when the session cache
                        // returns content for the image url; a null result keeps the default.
                        final String imageUrl = menuLink.getImageUrl();
                        if (imageUrl != null) {
                            final SimpleByteArrayLruCache.CachedContent cachedImageContent =
                                    session.getCachedImageContent(this, imageUrl);
                            if (cachedImageContent != null) {
                                final byte[] menuImage = cachedImageContent.value;

                                int iconSize = getResources()
                                        .getDimensionPixelSize(R.dimen.slidingmenu_icon_size);
                                // Bitmap built from the cached bytes and bounded by the menu icon
                                // size dimension.
                                Bitmap productFamilyImage = Tools.createBitmapBoundTo(menuImage, iconSize);
                                refreshDrawableButtonContainer(productFamilyView, productFamilyImage);
                            }
                        }
                        menu.productFamilyButtonsContainer.addView(productFamilyView);
                    }
                } else if (PublicConfiguration.ContentType.IN_APP_SCREEN
                        .equals(menuLink.getContentType())) {
                    // In-app screen links are built like product families, use the same session
                    // rule and go into the same product family container.
                    final Session session = getSession();
                    if (session != null && (!session.isLogged() || session.hasProducts(url) ||
                            menuLink.getForce())) {
                        final CustomButton sppMenuLinkView = new CheckableButton(this,
                                                                                 null,
                                                                                 R.attr.SlidingOptionButtonStyle);
                        sppMenuLinkView.setTag(url);
                        sppMenuLinkView.setText(description);
                        sppMenuLinkView
                                .setCompoundDrawablesWithIntrinsicBounds(R.drawable
                                                                                 .icn_t_iconlib_d06_w, 0,
                                                                         0, 0);
                        sppMenuLinkView.setCompoundDrawablePadding(getResources()
                                                                           .getDimensionPixelSize(R.dimen
                                                                                                          .slidingmenu_icon_padding));
                        sppMenuLinkView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (!isShowingProgress()) {
                                    executeMenuLink(menuLink);
                                    toggleSlidingMenu();
                                }
                            }
                        });

                        final String imageUrl = menuLink.getImageUrl();
                        if (imageUrl != null) {
                            final SimpleByteArrayLruCache.CachedContent cachedImageContent =
                                    session.getCachedImageContent(this, imageUrl);
                            if (cachedImageContent != null) {
                                final byte[] menuImage = cachedImageContent.value;

                                int iconSize = getResources()
                                        .getDimensionPixelSize(R.dimen.slidingmenu_icon_size);
                                Bitmap productFamilyImage = Tools.createBitmapBoundTo(menuImage, iconSize);
                                refreshDrawableButtonContainer(sppMenuLinkView, productFamilyImage);
                            }
                        }
                        menu.productFamilyButtonsContainer.addView(sppMenuLinkView);
                    }
                } else {
                    // Every other content type becomes a plain CustomButton in the other
                    // container, with no session check and no checkable state.
                    final CustomButton buttonView = new CustomButton(this, null,
                                                                     R.attr.SlidingOptionButtonStyle);
                    buttonView.setTag(url);
                    buttonView.setText(description);
                    buttonView.setCompoundDrawablesWithIntrinsicBounds(R.drawable
                                                                               .icn_t_iconlib_d06_w, 0,
                                                                       0, 0);
                    buttonView.setCompoundDrawablePadding(getResources()
                                                                  .getDimensionPixelSize(R.dimen
                                                                                                 .slidingmenu_icon_padding));
                    buttonView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            if (!isShowingProgress()) {
                                executeMenuLink(menuLink);
                                toggleSlidingMenu();
                            }
                        }
                    });
                    menu.otherButtonsContainer.addView(buttonView);
                }
            }

            // After a rebuild the top fragment gets the same notice and button highlight it gets
            // when the menu closes.
            final BaseFragment fragment = getTopFragment();
            if (fragment != null) {
                fragment.onSlidingMenuClosed();
                switchCurrentFragmentButton(fragment);
            }
        }
    }

    /**
     * Does nothing without a link or a top fragment, even for product families, whose route does
     * not use the fragment.
     */
    protected void executeMenuLink(final PublicConfiguration.MenuLink menuLink) {
        final BaseFragment fragment = getTopFragment();
        if (menuLink != null && fragment != null) {
            final PublicConfiguration.ContentType contentType = menuLink.getContentType();
            final String url = menuLink.getUrl();
            // E.g. a PRODUCT_FAMILY link with url u calls navigateToSubHomeFragment(u); any other
            // type goes to the fragment with its title, app reference and trace settings.
            if (PublicConfiguration.ContentType.PRODUCT_FAMILY.equals(contentType)) {
                navigateToSubHomeFragment(url);
            } else {
                String title = menuLink.getTitle();
                final String appReference = menuLink.getAppReference();
                final boolean trace = menuLink.getTrace();
                final String traceMethod = menuLink.getTraceMethod();
                // An empty title falls back to the description, the same text shown on the button.
                if (TextUtils.isEmpty(title)) {
                    title = menuLink.getDescription();
                }
                fragment.handlePublicConfigurationContentType(contentType, url, title,
                                                              appReference, trace, traceMethod,
                                                              null);
            }
            // The action is tracked by the link's description after either route.
            ToolsTracing.sendMenuAction(menuLink.getDescription());
        }
    }

    public abstract void navigateToSubHomeFragment(String contentUrl);

    /**
     * Looks in the product family container first and then the other container; a link whose url
     * matches no button is ignored.
     */
    protected void refreshDrawableButtonContainer(final PublicConfiguration.MenuLink menuLink,
                                           final Bitmap productFamilyImage) {
        // Buscando vistas hijas de familia de productos
        View currentChild = null;
        if (this.menu.productFamilyButtonsContainer != null) {
            currentChild = this.menu.productFamilyButtonsContainer
                    .findViewWithTag(menuLink.getUrl());
        }
        // Si no está debe buscarse en Otros/Secciones
        if (currentChild == null) {
            if (this.menu.otherButtonsContainer != null) {
                currentChild = this.menu.otherButtonsContainer.findViewWithTag(menuLink.getUrl());
            }
        }
        // Cuando se encontro el boton
        if (currentChild instanceof CustomButton) {
            // Only CustomButton children take the image; the cast also covers CheckableButton,
            // which the builder above stores as a CustomButton.
            refreshDrawableButtonContainer((CustomButton) currentChild, productFamilyImage);
        }
    }

    protected void refreshDrawableButtonContainer(final CustomButton buttonView,
                                           final Bitmap backgroundImage) {
        // A null button or bitmap leaves the current icon unchanged.
        if (buttonView != null && backgroundImage != null) {
            Resources resources = getResources();
            // The float dimension is truncated by the int cast, e.g. 7.8 becomes 7.
            float buttonPading = resources.getDimension(R.dimen.slidingmenu_icon_padding);
            buttonView.setCompoundDrawablePadding((int) buttonPading);
            // The bitmap replaces all four compound drawables, leaving only a left image.
            buttonView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(),
                                                                                  backgroundImage),
                                                               null, null, null);
        }
    }

    /**
     * Clears only the public zone button and the checkable buttons in the product family
     * container; if that container is null, count stays zero and the loop is skipped.
     */
    protected void unCheckSlidingButtons() {
        this.menu.publicZoneButton.setChecked(false);
        int count = 0;
        if (this.menu.productFamilyButtonsContainer != null) {
            count = this.menu.productFamilyButtonsContainer.getChildCount();
        }
        for (int index = 0; index < count; index++) {
            final View currentChild = this.menu.productFamilyButtonsContainer.getChildAt(index);
            if (currentChild instanceof CheckableButton) {
                final CheckableButton button = (CheckableButton) currentChild;
                button.setChecked(false);
            }
        }
    }

    @Override
    public boolean hasRightOptionsItems() {
        // Always true, so the action bar asks onCreateActionBarRightItems for the toggle item.
        return true;
    }

    @Override
    public OptionMenu onCreateActionBarRightItems() {
        final OptionMenu menu = new OptionMenu();

        // Kept in a field for later access; the order is the largest value an int can hold.
        slidingMenuItem = menu.newMenuItem(MENU_ITEM_ID_SLIDING_MENU)
                              .title(getString(R.string.menu))
                              .order(Integer.MAX_VALUE)
                              .icon(getSlidingMenuDrawableIconId());

        return menu;
    }

    @Override
    public void onActionBarItemClicked(final OptionMenuItem item) {
        if (item.getId() == MENU_ITEM_ID_SLIDING_MENU) {
            toggleSlidingMenu();
        } else {
            super.onActionBarItemClicked(item);
        }
    }

    /**
     * Relies on slidingMenu having been built in onCreate; when the menu is closed, the quiero
     * view is hidden before it animates open.
     */
    protected void toggleSlidingMenu() {
        final boolean sliding = slidingMenu.isMenuShowing();
        if (!sliding) {
            hideQuieroView();
        }
        slidingMenu.toggle(true);
    }

    @Override
    protected void showQuieroView() {
        // The quiero view is held back while the side menu is showing.
        if (!slidingMenu.isMenuShowing()) {
            super.showQuieroView();
        }
    }

    @Override
    public void onClosed() {
        this.isOpenMenu.set(false);
        // Invalidated once the flag is cleared so that showQuieroMenu can show it again.
        invalidateQuieroMenu();

        // The fragment is told the menu closed, and the subclass re-marks the button for the
        // current fragment.
        final BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlidingMenuClosed();
            switchCurrentFragmentButton(fragment);
        }
    }

    @Override
    public void onOpen() {
        this.isOpenMenu.set(true);

        final BaseFragment fragment = getTopFragment();
        if (fragment != null) {
            fragment.onSlidingMenuOpen();
        }
    }

    @Override
    public void onClose() {
        // The keyboard is closed as soon as closing begins, before onClosed fires.
        closeKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open menu and only otherwise leaves through the superclass.
        if (slidingMenu.isMenuShowing()) {
            toggleSlidingMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showQuieroMenu() {
        if (!this.isOpenMenu.get()) {
            super.showQuieroMenu();
        }
    }

    /**
     * This method is to detect the agitation of the device.
     * Called when the app detects that the device was shook
     */
    @Override
    public void shakeDetected() {
        // Only the first link flagged for the shake gesture runs, e.g. with links A (no shake), B
        // and C (both shake) only B executes; no session, or a null or empty list, does nothing.
        final Session session = getSession();
        if (session != null) {
            ArrayList<PublicConfiguration.MenuLink> menuLinks = session.getConfiguredMenuLinks();
            if (menuLinks != null && menuLinks.size() > 0) {

                for (PublicConfiguration.MenuLink menuLink : menuLinks) {
                    if (menuLink.getShakeGesture()) {
                        executeMenuLink(menuLink);
                        break;
                    }
                }
            }
        }
    }
}
