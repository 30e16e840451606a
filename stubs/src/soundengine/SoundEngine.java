// Stand-in for the game's native sound engine, which can't be had: it plays nothing. It keeps the
// registered game objects, gives each posted event a playing id (0 for an object that is not
// registered), runs the end callbacks asked for at the next update, and prints each call.
package soundengine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SoundEngine {
    private static final Map<Integer, String> gameObjects = new HashMap<>();
    private static final List<Runnable> endCallbacks = new ArrayList<>();
    private static int lastPlayingId = 0;

    private static void print(String call) {
        System.out.println("[sound engine] " + call);
    }

    public static synchronized void loadBank(String bankName) {
        print("loadBank " + bankName);
    }

    public static synchronized void registerGameObject(int gameObjectId, String name) {
        print("registerGameObject " + gameObjectId + " " + name);
        gameObjects.put(gameObjectId, name);
    }

    public static synchronized void unregisterGameObject(int gameObjectId) {
        print("unregisterGameObject " + gameObjectId);
        gameObjects.remove(gameObjectId);
    }

    /**
     * endCallback, where not null, runs at the next update.
     */
    public static synchronized int postEvent(String eventName, int gameObjectId, Runnable endCallback) {
        int playingId = gameObjects.containsKey(gameObjectId) ? ++lastPlayingId : 0;
        print("postEvent " + eventName + " " + gameObjectId + " -> " + playingId);
        if (playingId != 0 && endCallback != null) {
            endCallbacks.add(endCallback);
        }
        return playingId;
    }

    public static synchronized void stopEvent(int playingId, int transitionTime) {
        print("stopEvent " + playingId + " " + transitionTime);
    }

    public static synchronized void stopGameObject(int gameObjectId) {
        print("stopGameObject " + gameObjectId);
    }

    public static synchronized void setGameObjectPosition(int gameObjectId, float x, float y, float z) {
        print("setGameObjectPosition " + gameObjectId + " " + x + " " + y + " " + z);
    }

    public static synchronized void setSwitch(String switchGroupName, String switchName, int gameObjectId) {
        print("setSwitch " + switchGroupName + " " + switchName + " " + gameObjectId);
    }

    public static synchronized void setState(String stateGroup, String stateName) {
        print("setState " + stateGroup + " " + stateName);
    }

    public static synchronized void setListenerPosition(float x, float y, float z) {
        print("setListenerPosition " + x + " " + y + " " + z);
    }

    public static synchronized void postTrigger(String name, int gameObjectId) {
        print("postTrigger " + name + " " + gameObjectId);
    }

    public static synchronized void setGameObjectVolume(int gameObjectId, int volume, int transitionTime) {
        print("setGameObjectVolume " + gameObjectId + " " + volume + " " + transitionTime);
    }

    public static synchronized void setRTPCValue(String rtpcName, int value, int gameObjectId) {
        print("setRTPCValue " + rtpcName + " " + value + " " + gameObjectId);
    }

    public static void update() {
        List<Runnable> ended;
        synchronized (SoundEngine.class) {
            ended = new ArrayList<>(endCallbacks);
            endCallbacks.clear();
        }
        print("update, " + ended.size() + " events ended");
        for (Runnable callback : ended) {
            callback.run();
        }
    }
}
