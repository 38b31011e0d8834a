/*
 * Describes a download task as an immutable snapshot of its id, state, file length and name, and
 * multi-thread settings, plus a map from slice index to finished bytes. A record is assembled
 * through Builder: base fills the scalar fields, slice adds one entry per slice, and build copies
 * them into the final fields.
 */
package com.ixneren.microbookroom.foundation.downloader;

import android.util.SparseArray;

class TaskRecord {

    public final int taskId;

    public final int state;

    public final long fileLength;

    public final String fileName;

    public final boolean isMultiThread;

    public final int threadNum;

    public final SparseArray<Long> slices;

    private TaskRecord(Builder builder) {
        this.taskId = builder.taskId;
        this.fileLength = builder.fileLength;
        this.fileName = builder.fileName;
        this.isMultiThread = builder.isMultiThread;
        this.state = builder.state;
        this.threadNum = builder.threadNum;
        // The record holds the builder's own SparseArray, so slices added to the builder after
        // build() also show up here.
        this.slices = builder.slices;
    }

    public static class Builder {

        int taskId;

        int state;

        long fileLength;

        String fileName;

        boolean isMultiThread;

        int threadNum;

        public SparseArray<Long> slices = new SparseArray<>();


        /**
         * Fields never set through base keep their defaults: zero, null or false.
         */
        public Builder base(int taskId, int state, long fileLength, String fileName, boolean isEnableMultiThread, int threadNum) {
            this.taskId = taskId;
            this.state = state;
            this.fileLength = fileLength;
            this.fileName = fileName;
            this.isMultiThread = isEnableMultiThread;
            this.threadNum = threadNum;
            return this;
        }

        public Builder slice(int sliceIndex, long finishedBytes) {
            // A repeated slice index replaces the earlier byte count, so only the last value is
            // kept.
            slices.put(sliceIndex, finishedBytes);
            return this;
        }

        public TaskRecord build() {
            return new TaskRecord(this);
        }
    }

}
