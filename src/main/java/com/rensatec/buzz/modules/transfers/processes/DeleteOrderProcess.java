package com.rensatec.buzz.modules.transfers.processes;

import android.app.Activity;

import com.rensatec.buzz.io.process.BaseLoggedProcess;
import com.rensatec.buzz.model.Result;
import com.rensatec.buzz.model.StockOrder;

import javax.annotation.CheckForNull;

/**
 * Holds the stock order to remove and its result; this class invokes no operation itself.
 */
public class DeleteOrderProcess extends BaseLoggedProcess {

    private StockOrder stockOrder;
    private Result operationResult;


    /**
     * operationResult starts as returnPath, so getOperationResult() is non-null from the start
     * whenever returnPath is non-null.
     */
    private DeleteOrderProcess(StockOrder movement, Result returnPath) {
        this.stockOrder = movement;
        this.operationResult = returnPath;
    }

    /**
     * Constructs a new {@link DeleteOrderProcess} process instance.
     *
     * @param context    the current activity
     * @param movement   a stock order which is going to be removed
     * @param returnPath an instance of the {@link Result} class
     */
    public static DeleteOrderProcess newInstance(Activity context, StockOrder movement, Result returnPath) {
        DeleteOrderProcess process = new DeleteOrderProcess(movement, returnPath);

        // Start the process
        process.start(context);
        return process;
    }

    /**
     * Getter for the stock order.
     */
    public StockOrder getStockOrder() {
        return stockOrder;
    }

    /**
     * Gets the operation result.
     *
     * @return the current operation result as a {@link Result} instance,
     * or {@code null} if an error happened or if the operation has not yet finished.
     */
    @CheckForNull
    public Result getOperationResult () {
        return operationResult;
    }

    /**
     * Sets the operation result.
     *
     * @param result an instance of the {@link Result} class,
     * or {@code null}
     */
    public void setOperationResult(Result result) {
        operationResult = result;
    }
}
