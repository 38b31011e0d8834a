/*
 * Listener with two calls, for adding or deleting a book task.
 */
package com.ixneren.microbookroom.download;

public interface IAddNewBookTask {
    public void addNewBookTask();
    public void deleteNewBookTask();
}
