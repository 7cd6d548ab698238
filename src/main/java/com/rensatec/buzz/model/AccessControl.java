/*
 * Holds an access-control policy: an active flag, a serial, a list of blocked ticket numbers, an
 * update interval in seconds, a message in five texts, a signature, and the wall-clock time the
 * policy was created or loaded. The first constructor stamps the current time. The second rebuilds
 * a stored policy from a comma-separated ticket string, five message texts and a saved start time,
 * so serializeBlockedTickets and that constructor round-trip the ticket list. The timing methods
 * measure against startTimeInMillis, and isAppBlackListed checks the session's ticket against the
 * blocked list.
 */
package com.rensatec.buzz.model;

import com.rensatec.buzz.commons.Session;

import java.util.ArrayList;

import javax.annotation.CheckForNull;

public class AccessControl {

  protected boolean active;
  protected Integer serial;
  protected ArrayList<Integer> blockedTickets;
  protected Integer updateTimeInSeconds;
  protected Message message;
  protected String signature;
  /**
   * Reference point for getRemainingUpdateTimeInMillis and isInUpdateGuardTime; the first
   * constructor sets it to the current time.
   */
  protected long startTimeInMillis;

  public AccessControl(boolean active, Integer serial, ArrayList<Integer> blockedTickets, Integer updateTimeInSeconds, Message message, String signature) {
      this.active = active;
      this.serial = serial;
      this.blockedTickets = blockedTickets;
      this.updateTimeInSeconds = updateTimeInSeconds;
      this.message = message;
      this.signature = signature;
      this.startTimeInMillis = System.currentTimeMillis();
  }

  public AccessControl(boolean active, int serial, String blockedTickets, int updateTimeInSeconds, String esp, String eng, String cat, String eus, String glg, String signature, long startTimeInMillis) {
      this.active = active;
      this.serial = serial;
      this.blockedTickets = parseBlockedTickets(blockedTickets);
      this.updateTimeInSeconds = updateTimeInSeconds;
      this.message = new Message(esp, eng, cat, eus, glg);
      this.signature = signature;
      this.startTimeInMillis = startTimeInMillis;
  }

  /**
   * Null input yields a null list, not an empty one. Entries that do not parse as integers are
   * skipped, so "3,x,7" gives [3, 7], and "3, 7" gives [3] because parseInt does not trim the
   * space before 7.
   */
  private static ArrayList<Integer> parseBlockedTickets(String blockedTickets) {
      ArrayList<Integer> result = null;
      if (blockedTickets != null) {
          result = new ArrayList<Integer>();
          String[] ticketStr = blockedTickets.split(",");
          for (int i=0, s=ticketStr.length; i < s; i++) {
              String ticketValue = ticketStr[i];
              try {
                  int ticket = Integer.parseInt(ticketValue);
                  result.add(ticket);
              } catch (NumberFormatException e) {
              }
          }
      }
      return result;
  }

  public String serializeBlockedTickets() {
      return serializeBlockedTickets(true);
  }

  /**
   * Null entries are skipped without leaving a gap, so [3, null, 7] gives "3,7" with separators
   * and "37" without them. A null list gives an empty string.
   */
  private String serializeBlockedTickets(boolean useSeparators) {
      StringBuilder sb = new StringBuilder();
      ArrayList<Integer> blockedApps = this.blockedTickets;
      if (blockedApps != null) {
          boolean firstTicket = true;
          for (int i = 0, s=blockedApps.size(); i < s; i++) {
              Integer ticketObject = blockedApps.get(i);
              if (ticketObject != null) {
                  if (firstTicket) {
                      firstTicket = false;
                  } else {
                      if (useSeparators) {
                          sb.append(',');
                      }
                  }
                  String value = Integer.toString(ticketObject);
                  value = value.trim();
                  sb.append(value);
              }
          }
      }
      return sb.toString();
  }

  /**
   * Concatenates the fields with no delimiters and leaves out null ones. For example, active,
   * serial 5, tickets [3, 7] and update time 60 give "true53760", followed by the getEsp, getEng
   * and getCat texts.
   */
  @Override
  public String toString() {
      StringBuilder sb = new StringBuilder();
      String aux;
      sb.append(active ? "true" : "false");
      if (this.serial != null) {
          aux = Integer.toString(this.serial);
          aux = aux.trim();
          sb.append(aux);
      }
      aux = serializeBlockedTickets(false);
      if (aux != null) {
          aux = aux.trim();
          sb.append(aux);
      }
      if (this.updateTimeInSeconds != null) {
          aux = Integer.toString(this.updateTimeInSeconds);
          aux = aux.trim();
          sb.append(aux);
      }
      if (this.message != null) {
          aux = this.message.getEsp();
          if (aux != null) {
              aux = aux.trim();
              sb.append(aux);
          }
          aux = this.message.getEng();
          if (aux != null) {
              aux = aux.trim();
              sb.append(aux);
          }
          aux = this.message.getCat();
          if (aux != null) {
              aux = aux.trim();
              sb.append(aux);
          }
      }
      return sb.toString();
  }

  public boolean isActive() {
      return active;
  }

  @CheckForNull
  public Integer getSerial() {
      return serial;
  }

  @CheckForNull
  public ArrayList<Integer> getBlockedTickets() {
      return blockedTickets;
  }

  @CheckForNull
  public Integer getUpdateTimeInSeconds() {
      return updateTimeInSeconds;
  }

  @CheckForNull
  public Message getMessage() {
      return message;
  }

  @CheckForNull
  public String getSignature() {
      return signature;
  }

  public long getStartTimeInMillis() {
      return startTimeInMillis;
  }

  /**
   * Returns the milliseconds left in the update interval, or -1 once it has run out. For example,
   * 60 seconds with 45,000 ms elapsed gives 15,000. With no update time the interval counts as
   * zero, so the result is -1.
   */
  @CheckForNull
  public long getRemainingUpdateTimeInMillis() {
      long result;
      long currentTimeInMillis = System.currentTimeMillis();
      long currentUpdateDeltaInMillis = currentTimeInMillis - startTimeInMillis;
      // Multiplying by 1000L widens to long before the product is formed, so a large second count
      // does not overflow int.
      long updateTimeInMillis = (updateTimeInSeconds != null) ? updateTimeInSeconds * 1000L : 0L;
      long remainingUpdateTimeInMillis = updateTimeInMillis - currentUpdateDeltaInMillis;
      if (remainingUpdateTimeInMillis > 0L) {
          result = remainingUpdateTimeInMillis;
      } else {
          result = -1L;
      }
      return result;
  }

  /**
   * The session language code picks the text: "en", "ca", "eu" and "gl" map to getEng, getCat,
   * getEus and getGlg, and a null session, a null code or any other code falls back to getEsp. The
   * result can still be null when the chosen text is missing.
   */
  @CheckForNull
  public String getLocalizedMessage(Session session) {
      String result = null;
      if (message != null) {
          String selectedLanguage = session != null ? session.getCurrentLanguage() : null;
          if (selectedLanguage == null) {
              selectedLanguage = "es";
          }
          if ("en".equals(selectedLanguage)) {
              result = message.getEng();
          } else if ("ca".equals(selectedLanguage)) {
              result = message.getCat();
          } else if ("eu".equals(selectedLanguage)) {
              result = message.getEus();
          } else if ("gl".equals(selectedLanguage)) {
              result = message.getGlg();
          } else {
              result = message.getEsp();
          }
      }
      return result;
  }

  /**
   * Only an active policy with a non-null session can block. A session with no ticket is then
   * blocked. Otherwise the app is blocked when its ticket is in the list, so ticket 7 against [3,
   * 7] is blocked, ticket 4 is not, and a null list blocks nothing.
   */
  public boolean isAppBlackListed(Session session) {
      boolean result = false;
      if (this.active && (session != null)) {
          Integer currentTicket = session.getCrisisRestrictionTicket();
          if (currentTicket == null) {
              result = true;
          } else {
              ArrayList<Integer> currentBlackList = this.blockedTickets;
              if (currentBlackList != null) {
                  int currentTicketValue = currentTicket;
                  // The !result condition ends the loop at the first match, and null entries in
                  // the list are skipped.
                  for (int i = 0, s = currentBlackList.size(); (i < s) && !result; i++) {
                      Integer blackListedTicket = currentBlackList.get(i);
                      if (blackListedTicket == null) {
                          continue;
                      }
                      int blackListedTicketValue = blackListedTicket;
                      if (currentTicketValue == blackListedTicketValue) {
                          result = true;
                      }
                  }
              }
          }
      }
      return result;
  }

  /**
   * Elapsed time is truncated to whole seconds, so with a 60-second interval 59,999 ms still
   * counts as inside the guard time and 60,000 ms does not. A null interval never guards.
   */
  public boolean isInUpdateGuardTime() {
      boolean result = false;
      if (updateTimeInSeconds != null) {
          long currentTime = System.currentTimeMillis();
          long deltaTime = (currentTime - startTimeInMillis) / 1000;
          if (deltaTime < updateTimeInSeconds) {
              result = true;
          }
      }
      return result;
  }

  /**
   * Five texts of one message, one for each language code handled by getLocalizedMessage. Any of
   * them may be null.
   */
  public static class Message {

      protected String esp;
      protected String eng;
      protected String cat;
      protected String eus;
      protected String glg;

      public Message(String esp, String eng, String cat, String eus, String glg) {
          super();
          this.esp = esp;
          this.eng = eng;
          this.cat = cat;
          this.eus = eus;
          this.glg = glg;
      }

      @CheckForNull
      public String getEsp() {
          return esp;
      }

      @CheckForNull
      public String getEng() {
          return eng;
      }

      @CheckForNull
      public String getCat() {
          return cat;
      }

      @CheckForNull
      public String getEus() {
          return eus;
      }

      @CheckForNull
      public String getGlg() {
          return glg;
      }
  }

}
