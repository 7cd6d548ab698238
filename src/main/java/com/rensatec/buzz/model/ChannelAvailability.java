/*
 * Records which payment channels and payment methods are permitted, as fixed boolean flags plus a
 * ChannelsList of specific channels. Values are set only by one of the two constructors and read
 * through is-prefixed getters. No setter changes them afterwards.
 */
package com.rensatec.buzz.model;

public class ChannelAvailability {

    private boolean allowsPayingViaNet;
    private boolean allowsPayingViaBranch;
    private boolean allowsPayingViaPhoneBanking;
    private boolean allowsPayingByBbvaCard;
    private boolean allowsPayingByNonBbvaCard;
    private boolean allowsPayingByBbvaAccount;
    private ChannelsList channels;
    /**
     * Declared after channels but filled from the fourth constructor argument. Only the
     * eight-argument constructor assigns it.
     */
    private boolean allowsPayingViaSelfService;

    /**
     * Parameter order differs from field order. The self-service flag comes fourth, between the
     * phone-banking flag and the card flags, so callers must follow this signature, not the field
     * list.
     */
    public ChannelAvailability(boolean allowsPayingViaNet, boolean allowsPayingViaBranch, boolean allowsPayingViaPhoneBanking, boolean allowsPayingViaSelfService, boolean allowsPayingByBbvaCard, boolean allowsPayingByNonBbvaCard, boolean allowsPayingByBbvaAccount, ChannelsList channels) {
        this.allowsPayingViaNet = allowsPayingViaNet;
        this.allowsPayingViaBranch = allowsPayingViaBranch;
        this.allowsPayingViaPhoneBanking = allowsPayingViaPhoneBanking;
        this.allowsPayingViaSelfService = allowsPayingViaSelfService;
        this.allowsPayingByBbvaCard = allowsPayingByBbvaCard;
        this.allowsPayingByNonBbvaCard = allowsPayingByNonBbvaCard;
        this.allowsPayingByBbvaAccount = allowsPayingByBbvaAccount;
        this.channels = channels;
    }

    /**
     * Seven-argument form without the self-service flag. That primitive field is left at its
     * default, so isAllowsPayingViaSelfService() returns false for objects built this way. Both
     * overloads take only booleans plus a list, so Java picks between them by argument count
     * alone.
     */
    public ChannelAvailability(boolean allowsPayingViaNet, boolean allowsPayingViaBranch, boolean allowsPayingViaPhoneBanking, boolean allowsPayingByBbvaCard, boolean allowsPayingByNonBbvaCard, boolean allowsPayingByBbvaAccount, ChannelsList channels
    ) {
        this.allowsPayingViaNet = allowsPayingViaNet;
        this.allowsPayingViaBranch = allowsPayingViaBranch;
        this.allowsPayingViaPhoneBanking = allowsPayingViaPhoneBanking;
        this.allowsPayingByBbvaCard = allowsPayingByBbvaCard;
        this.allowsPayingByNonBbvaCard = allowsPayingByNonBbvaCard;
        this.allowsPayingByBbvaAccount = allowsPayingByBbvaAccount;
        this.channels = channels;
    }

    public boolean isAllowsPayingViaNet() {
        return allowsPayingViaNet;
    }

    public boolean isAllowsPayingViaBranch() {
        return allowsPayingViaBranch;
    }

    public boolean isAllowsPayingViaPhoneBanking() {
        return allowsPayingViaPhoneBanking;
    }

    public boolean isAllowsPayingViaSelfService() {
        return allowsPayingViaSelfService;
    }

    public boolean isAllowsPayingByBbvaCard() {
        return allowsPayingByBbvaCard;
    }

    public boolean isAllowsPayingByNonBbvaCard() {
        return allowsPayingByNonBbvaCard;
    }

    public boolean isAllowsPayingByBbvaAccount() {
        return allowsPayingByBbvaAccount;
    }

    /**
     * Returns the list reference as passed in, which may be null. Its contents can still grow
     * later through ChannelsList.addChannel.
     */
    public ChannelsList getChannels() {
        return channels;
    }
}
