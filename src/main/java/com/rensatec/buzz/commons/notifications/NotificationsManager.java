package com.rensatec.buzz.commons.notifications;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.rensatec.bbvacontigo.ve.R;
import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.commons.ToolBox;
import com.rensatec.buzz.commons.tools.SessionImageContentsDownloader;
import com.rensatec.buzz.commons.tools.SimpleByteArrayLruCache;
import com.rensatec.buzz.commons.tools.Tools;
import com.rensatec.buzz.model.AnnuityList;
import com.rensatec.buzz.model.BankAccountList;
import com.rensatec.buzz.model.CardList;
import com.rensatec.buzz.model.CompanyList;
import com.rensatec.buzz.model.DepositList;
import com.rensatec.buzz.model.EurotermList;
import com.rensatec.buzz.model.FundList;
import com.rensatec.buzz.model.GbpList;
import com.rensatec.buzz.model.InsuranceList;
import com.rensatec.buzz.model.IsspList;
import com.rensatec.buzz.model.LoanList;
import com.rensatec.buzz.model.MortgageList;
import com.rensatec.buzz.model.Notification;
import com.rensatec.buzz.model.NotificationsList;
import com.rensatec.buzz.model.PensionPlanList;
import com.rensatec.buzz.model.PortfolioList;
import com.rensatec.buzz.model.ReverseMortgageList;
import com.rensatec.buzz.model.StockAccountList;
import com.rensatec.buzz.model.StockList;

import java.util.ArrayList;
import java.util.Vector;

/**
 * <p>
 * Manager responsible of keeping track of the current user notifications
 * (notifications), to add or delete them to each user product. It is also
 * responsible of injecting the notifications into the products data.
 * </p>
 */
public class NotificationsManager implements SessionImageContentsDownloader.SessionImageContentsDownloadListener {

    // Current notifications list reference
    private NotificationsList notificationList;

    // Current session reference
    private Session session;

    // Context and listener for the image download proccess
    private Context context;
    /**
     * Context and resources are stored by downloadImagesForNotifications and read later by
     * setDownloadedImagesInNotifications. They are stored only when all its arguments are
     * non-null.
     */
    private Resources resources;
    /**
     * Each download request overwrites this listener. If a second request replaces it before
     * earlier downloads end, only the latest listener is notified.
     */
    private NotificationImagesDownloadFinishedListener listener;

    public NotificationsManager(Session aSession) {
        this.session = aSession;
    }

    public NotificationsList getNotificationsList() {
        return notificationList;
    }

    /**
     * A null or empty list assigned here does not detach notifications already given to products,
     * because the update below skips that case.
     */
    public void setNotificationsList(NotificationsList aNotificationList) {
        this.notificationList = aNotificationList;

        // Once the new data has been retrieved, it dispatches the notifications
        // to each product
        this.updateProductsNotifications();
    }

    /**
     * Clears all the data of the underlying notifications list and dereferences
     * it.
     */
    public void clearNotificationsData() {
        // clearData empties the list object itself, so any reference obtained earlier from
        // getNotificationsList sees it empty too.
        if (this.notificationList != null) {
            this.notificationList.clearData();
            this.notificationList = null;
        }
    }

    /**
     * Updates each notification in the notifications list, assigning it to the
     * matching object in each type of element of the current session. This should be
     * called each time either the list of notifications is updated, or any product is
     * deleted/added.
     */
    public void updateProductsNotifications() {
        // Nothing happens without a session, without product data, or with an empty list. In those
        // cases products keep whatever notifications they were given before.
        if (session != null && session.hasProductsData() && notificationList != null && notificationList.getCount() > 0) {
            BankAccountList lBankAccountList = session.getBankAccountList();
            CardList lCardList = session.getCardList();
            LoanList lLoanList = session.getLoanList();
            MortgageList lMortgageList = session.getMortgageList();
            PortfolioList lPortfolioList = session.getPortfolioList();
            CompanyList lCompanyList = session.getCompanyList();
            DepositList lDepositList = session.getDepositList();
            StockAccountList lStockAccountList = session.getStockAccountList();
            FundList lFundList = session.getFundList();
            PensionPlanList lPensionPlanList = session.getPensionPlanList();
            InsuranceList lInsuranceList = session.getInsuranceList();
            StockList lStockList = session.getStockList();
            EurotermList lEurotermList = session.getEurotermList();
            GbpList lGbpList = session.getGbpList();
            IsspList lIsspList = session.getIsspList();
            AnnuityList lAnnuityList = session.getAnnuityList();
            ReverseMortgageList lReverseMortgageList = session.getReverseMortgageList();

            // Adds the matching notification ( if any ), to each list
            if (lBankAccountList != null) {
                lBankAccountList.updateNotifications(notificationList);
            }
            if (lCardList != null) {
                lCardList.updateNotifications(notificationList);
            }
            if (lLoanList != null) {
                lLoanList.updateNotifications(notificationList);
            }
            if (lMortgageList != null) {
                lMortgageList.updateNotifications(notificationList);
            }
            if (lPortfolioList != null) {
                lPortfolioList.updateNotifications(notificationList);
            }
            if (lCompanyList != null) {
                lCompanyList.updateNotifications(notificationList);
            }
            if (lDepositList != null) {
                lDepositList.updateNotifications(notificationList);
            }
            if (lStockAccountList != null) {
                lStockAccountList.updateNotifications(notificationList);
            }
            if (lFundList != null) {
                lFundList.updateNotifications(notificationList);
            }
            if (lPensionPlanList != null) {
                lPensionPlanList.updateNotifications(notificationList);
            }
            if (lInsuranceList != null) {
                lInsuranceList.updateNotifications(notificationList);
            }
            if (lStockList != null) {
                lStockList.updateNotifications(notificationList);
            }
            if (lEurotermList != null) {
                lEurotermList.updateNotifications(notificationList);
            }
            if (lGbpList != null) {
                lGbpList.updateNotifications(notificationList);
            }
            if (lIsspList != null) {
                lIsspList.updateNotifications(notificationList);
            }
            if (lAnnuityList != null) {
                lAnnuityList.updateNotifications(notificationList);
            }
            if (lReverseMortgageList != null) {
                lReverseMortgageList.updateNotifications(notificationList);
            }
        }
    }

    /**
     * Gets a vector with the notifications that contain the fullLocation passed as parameter.
     */
    public Vector<Notification> getBubbleNotificationsFromFullLocation(String... fullLocations) {
        // With no list or no locations, this returns null. Otherwise matches for later locations
        // are appended with addAll to the vector obtained for the first location that gave a
        // non-null result. No duplicate check is made across locations.
        Vector<Notification> resultNotifications = null;
        if (notificationList != null) {
            for (String fullLocation : fullLocations) {
                if (resultNotifications == null) {
                    resultNotifications = notificationList.getBubbleNotificationsFromFullLocation(fullLocation);
                } else {
                    Vector<Notification> moreNotifications = notificationList.getBubbleNotificationsFromFullLocation(fullLocation);
                    if (moreNotifications != null) {
                        resultNotifications.addAll(moreNotifications);
                    }
                }
            }
        }
        return resultNotifications;
    }

    /**
     * Gets a vector with the notifications that contain the full location passed as parameter.
     */
    public Vector<Notification> getBubbleHeaderNotificationsFromLocation(ArrayList<String> fullLocationList) {
        // This mirrors the method above but uses getNotificationsFromFullLocation.
        // fullLocationList must be non-null whenever a notifications list is loaded.
        Vector<Notification> resultNotifications = null;
        if (this.notificationList != null) {
            for (int i = 0; i < fullLocationList.size(); i++) {
                String fullLocation = fullLocationList.get(i);
                if (resultNotifications == null) {
                    resultNotifications = this.notificationList.getNotificationsFromFullLocation(fullLocation);
                } else {
                    Vector<Notification> moreNotifications = this.notificationList.getNotificationsFromFullLocation(fullLocation);
                    if (moreNotifications != null) {
                        resultNotifications.addAll(moreNotifications);
                    }
                }
            }
        }
        return resultNotifications;
    }

    /**
     * When there is no list or screenLocation is empty, this returns an empty vector. For "Home"
     * it first collects "Home/bottom", then appends notifications under plain "Home", so
     * unsuffixed locations show at the bottom.
     */
    public Vector<Notification> getBubbleBottomNotificationsFromScreenLocation(String screenLocation) {
        Vector<Notification> resultNotifications = new Vector<Notification>();
        if (notificationList != null && !TextUtils.isEmpty(screenLocation)) {
            StringBuilder sb = new StringBuilder(screenLocation);
            sb.append("/bottom");
            String fullLocation = sb.toString();
            resultNotifications = getBubbleNotificationsFromFullLocation(fullLocation);
            Vector<Notification> moreNotifications = getBubbleNotificationsFromFullLocation(screenLocation);
            resultNotifications.addAll(moreNotifications);
        }
        return resultNotifications;
    }

    /**
     * Only "<screen>/top" is queried. Notifications under the plain screen location are returned
     * by the bottom lookup alone.
     */
    public Vector<Notification> getBubbleTopNotificationsFromScreenLocation(String screenLocation) {
        Vector<Notification> resultNotifications = new Vector<Notification>();
        if (notificationList != null && !TextUtils.isEmpty(screenLocation)) {
            StringBuilder sb = new StringBuilder(screenLocation);
            sb.append("/top");
            String fullLocation = sb.toString();
            resultNotifications = getBubbleNotificationsFromFullLocation(fullLocation);
        }
        return resultNotifications;
    }

    /**
     * Downloads the images of all the notifications from the notification list,
     * using the supplied listener to callback when the download is complete.
     */
    public void downloadImagesForNotifications(NotificationImagesDownloadFinishedListener aListener, Context anyContext, ToolBox aToolBox, Resources anyResources) {
        // If context, toolbox or resources is null, nothing is stored and the listener is never
        // called. The same happens when there is no notifications list or no session.
        if (anyContext != null && aToolBox != null && anyResources != null) {
            listener = aListener;
            NotificationsList lNotificationsList = this.getNotificationsList();
            this.context = anyContext;
            this.resources = anyResources;

            // Collects the image URLs of the notifications that are not cached yet
            if (lNotificationsList != null) {
                if (session != null) {
                    ArrayList<String> lUrlList = new ArrayList<String>();

                    for (int i = 0; i < lNotificationsList.getCount(); i++) {
                        Notification notification = lNotificationsList.elementAt(i);

                        // Checks if there's an image for the notification. If it
                        // is not in the cache, adds it to the list to be downloaded
                        if (notification != null) {
                            String imageURL = notification.getImageUrl();
                            if (!TextUtils.isEmpty(imageURL)) {
                                // The URL list also removes duplicates. An image shared by several
                                // notifications is checked against the cache and downloaded only
                                // once.
                                if (!lUrlList.contains(imageURL)) {
                                    // URLs already in the cache are not downloaded again.
                                    SimpleByteArrayLruCache.CachedContent cachedContent = session.getCachedImageContent(anyContext, imageURL);
                                    if (cachedContent == null) {
                                        lUrlList.add(imageURL);
                                    }
                                }
                            }
                        }
                    }

                    // If the list is not empty, starts the downloads
                    if (lUrlList.size() > 0) {
                        // The manager passes itself as download listener. Its onAllDownloadEnds
                        // assigns the drawables and then notifies the caller's listener.
                        SessionImageContentsDownloader sessionImageContentsDownloader = new SessionImageContentsDownloader(aToolBox, lUrlList, this);
                        sessionImageContentsDownloader.start();

                    } else {
                        // Nothing to download. Just notify the listener
                        if (listener != null)
                            listener.notificationImagesDownloadFinished();
                    }

                }
            }
        }
    }

    /**
     * Looks for all notifications in the notifications list with a valid image,
     * retrieves it from the cache and sets the drawable for each notification
     * instance.
     */
    public void setDownloadedImagesInNotifications() {
        // This depends on the context and resources from the last accepted
        // downloadImagesForNotifications call. Without one, no drawable is set.
        if (context != null && resources != null) {
            NotificationsList lNotificationsList = this.getNotificationsList();
            if (lNotificationsList != null) {
                for (int i = 0; i < lNotificationsList.getCount(); i++) {
                    Notification notification = lNotificationsList.elementAt(i);
                    if (notification != null) {
                        String bubbleImageURL = notification.getImageUrl();
                        if (!TextUtils.isEmpty(bubbleImageURL)) {
                            // Retrieves the image from the cache and sets the drawable for the
                            // notification instance.
                            if (session != null) {
                                // Retrieves the cached image
                                SimpleByteArrayLruCache.CachedContent imageCachedContent = session.getCachedImageContent(context, bubbleImageURL);
                                // On a cache miss, for instance after a failed download, the
                                // notification gets no new drawable.
                                if (imageCachedContent != null) {
                                    byte[] imageByteArray = imageCachedContent.value;
                                    // The image bytes are decoded bounded to the bubble icon side.
                                    // When no bitmap is produced, the notification keeps its
                                    // previous drawable.
                                    int iconSideSize = resources.getDimensionPixelSize(R.dimen.bubble_notification_icon_side);
                                    Bitmap bubbleBackgroundBitmap = Tools.createBitmapBoundTo(imageByteArray, iconSideSize);

                                    if (bubbleBackgroundBitmap != null) {
                                        Drawable bubbleBackgroundDrawable = new BitmapDrawable(resources, bubbleBackgroundBitmap);
                                        notification.setDrawable(bubbleBackgroundDrawable);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //
    // Listener methods for the downloads proccess
    //
    @Override
    public void onDownloadEnds(SessionImageContentsDownloader loader, String imageURL) {
    }

    /**
     * Per-image results are not used. A failed image shows up only as a cache miss when the
     * drawables are applied after all downloads end.
     */
    @Override
    public void onDownloadFailed(SessionImageContentsDownloader loader, String url) {
    }

    /**
     * failedDownloadSet is not inspected. Drawables are applied and the listener notified whether
     * or not some downloads failed.
     */
    @Override
    public void onAllDownloadEnds(SessionImageContentsDownloader loader, ArrayList<String> failedDownloadSet) {
        // The images are now in the cache, so they are set in the notifications
        this.setDownloadedImagesInNotifications();

        // All downloads have ended. Let the listener know it.
        if (listener != null)
            listener.notificationImagesDownloadFinished();
    }

    // Public interface that handles the image download events
    public interface NotificationImagesDownloadFinishedListener {
        /**
         * This is called after downloads finish, and also directly when every image URL was
         * already cached or none was present.
         */
        public void notificationImagesDownloadFinished();

    }
}
