/*
 * Holds one checkbook identifier for a detail screen and resolves it to the current CheckBook from
 * the Session on each getCheckBook call. The result therefore follows whatever list the session
 * holds at that moment, and it is null when the session, list or entry is missing. A loading flag
 * held in an AtomicBoolean lets one thread mark a refresh in progress while others read it without
 * locking.
 */
package com.rensatec.buzz.modules.check_book.processes;

import android.app.Activity;

import com.rensatec.buzz.commons.Session;
import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.CheckBook;
import com.rensatec.buzz.model.CheckBookList;

import java.util.concurrent.atomic.AtomicBoolean;

public class CheckBookDetailProcess extends BaseLoggedProcess {

    private String checkBookId;
    private AtomicBoolean isLoadingData = new AtomicBoolean(false);

    /**
     * The constructor is private, so creation goes through newInstance, which also starts the
     * process.
     */
    private CheckBookDetailProcess(String checkBookId) {
        this.checkBookId = checkBookId;
    }

    public static CheckBookDetailProcess newInstance(Activity act, String checkBookId) {
        return newInstance(act, checkBookId, false);
    }

    public static CheckBookDetailProcess newInstance(Activity act, String checkBookId, boolean finishPreviousInstances) {

        CheckBookDetailProcess checkBookDetailProcess = new CheckBookDetailProcess(checkBookId);
        checkBookDetailProcess.start(act, finishPreviousInstances);

        return (checkBookDetailProcess);

    }

    public String getCheckBookId() {
        return checkBookId;
    }

    public CheckBook getCheckBook(){

        CheckBook result = null;

        Session session = getSession();
        if(session != null){

            CheckBookList checkBookList = session.getCheckBookList();
            if(checkBookList != null){

                result = checkBookList.getCheckBookFromCheckBookIdentifier(checkBookId);
            }
        }

        return result;

    }

    public void setLoadingData(boolean loading){
        isLoadingData.set(loading);
    }

    public boolean isLoadingData(){
        return isLoadingData.get();
    }

}
