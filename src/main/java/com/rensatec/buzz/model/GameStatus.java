/*
 * Carries one snapshot of a user's standing in a game: nickname, user count, medals, point
 * balances, and ranking points and positions. Every value is set once through the constructor and
 * afterwards only read through getters, since the class has no setters. Any of them may be null,
 * which each getter flags with CheckForNull.
 */
package com.rensatec.buzz.model;

import javax.annotation.CheckForNull;

public class GameStatus {

	private String nick;
    /**
     * Integer rather than int lets each count or position hold null when absent, and callers must
     * tell that apart from a real zero.
     */
    private Integer totalUsers;
    private Integer medals;
    private Integer achievedPoints;
    private Integer blockedPoints;
    private Integer exchangedPoints;
    private Integer availablePoints;
    private Integer generalRankingPoints;
    private Integer monthRankingPoints;
    private Integer generalRankingPosition;
    private Integer monthRankingPosition;
    private Integer cityRankingPosition;
    private Integer postalCodeRankingPosition;
    private Integer segmentRankingPosition;

	/**
	 * Takes all fourteen values by position, with no validation. Many are adjacent Integer
	 * parameters, so swapping two arguments still compiles; callers must keep this exact order.
	 */
	public GameStatus(String nick, Integer totalUsers, Integer medals,
			Integer achievedPoints, Integer blockedPoints,
			Integer exchangedPoints, Integer availablePoints,
			Integer generalRankingPoints, Integer monthRankingPoints,
			Integer generalRankingPosition, Integer monthRankingPosition,
			Integer cityRankingPosition, Integer postalCodeRankingPosition,
			Integer segmentRankingPosition) {
		super();
		this.nick = nick;
		this.totalUsers = totalUsers;
		this.medals = medals;
		this.achievedPoints = achievedPoints;
		this.blockedPoints = blockedPoints;
		this.exchangedPoints = exchangedPoints;
		this.availablePoints = availablePoints;
		this.generalRankingPoints = generalRankingPoints;
		this.monthRankingPoints = monthRankingPoints;
		this.generalRankingPosition = generalRankingPosition;
		this.monthRankingPosition = monthRankingPosition;
		this.cityRankingPosition = cityRankingPosition;
		this.postalCodeRankingPosition = postalCodeRankingPosition;
		this.segmentRankingPosition = segmentRankingPosition;
	}

    /**
     * Each getter returns its field unchanged, null included, and the annotation makes static
     * analysis warn when a result is used without a null check.
     */
    @CheckForNull
	public String getNick() {
		return nick;
	}

    @CheckForNull
	public Integer getTotalUsers() {
		return totalUsers;
	}

    @CheckForNull
	public Integer getMedals() {
		return medals;
	}

    @CheckForNull
	public Integer getAchievedPoints() {
		return achievedPoints;
	}

    @CheckForNull
	public Integer getBlockedPoints() {
		return blockedPoints;
	}

    @CheckForNull
	public Integer getExchangedPoints() {
		return exchangedPoints;
	}

    @CheckForNull
	public Integer getAvailablePoints() {
		return availablePoints;
	}

    @CheckForNull
	public Integer getGeneralRankingPoints() {
		return generalRankingPoints;
	}

    @CheckForNull
	public Integer getMonthRankingPoints() {
		return monthRankingPoints;
	}

    @CheckForNull
	public Integer getGeneralRankingPosition() {
		return generalRankingPosition;
	}

    @CheckForNull
	public Integer getMonthRankingPosition() {
		return monthRankingPosition;
	}

    @CheckForNull
	public Integer getCityRankingPosition() {
		return cityRankingPosition;
	}

    @CheckForNull
	public Integer getPostalCodeRankingPosition() {
		return postalCodeRankingPosition;
	}

    @CheckForNull
	public Integer getSegmentRankingPosition() {
		return segmentRankingPosition;
	}
	
}
