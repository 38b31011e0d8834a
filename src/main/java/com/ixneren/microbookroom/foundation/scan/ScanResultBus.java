/*
 * Passes a scan result string to every registered consumer. The static list is created on first
 * registration and holds each consumer at most once.
 */
package com.ixneren.microbookroom.foundation.scan;

import java.util.ArrayList;
import java.util.List;

public class ScanResultBus {
    private static List<Consumer> consumers;

    public static void register(Consumer consumer){
        if(null == consumers){
            consumers = new ArrayList<>();
        }
        if(!consumers.contains(consumer))
            consumers.add(consumer);
    }

    public static void unregister(Consumer consumer){
        if(null != consumers){
            consumers.remove(consumer);
        }
    }

    public static void handleResult(String result){
        if(consumers != null){
            // The loop runs over a copy, so a consumer can unregister itself or others during its
            // callback without breaking the iteration.
            for (Consumer consumer : new ArrayList<>(consumers)) {
                if(null != consumer)
                    consumer.onResult(result);
            }
        }
    }

    public interface Consumer{
        void onResult(String result);
    }
}
