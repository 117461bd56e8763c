package com.teltatec.adapters.securid.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.mutable.MutableInt;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.sourceid.config.ConfigStoreFarm;

/**
 * Provides an account locking service where the account locking state is
 * kept in-memory for each account locking service instance.
 * 
 * All methods apart from {@link #forName(String)} work on the instance-level
 * and for each account locking service instance synchronization is used to: (1)
 * prevent corruption of the account locking state when the service is accessed
 * by multiple threads and (2) prevent inconsistency when retrieving multiple
 * pieces of state (e.g. failure count &gt; maximum failures &amp;&amp; locked).
 * 
 * An account locking service instance is obtained using a factory (i.e., 
 * {@link #forName(String)}) which returns the instance registered under the
 * given service instance name.
 * 
 * A background task periodically removes failures older than the lockout
 * period and drops entries that have no failures left.
 */
public class AccountLockingService {

    /**
     * Runs on the single cleanup thread. Each service instance is processed in chunks so that its
     * lock is never held for a whole pass over a large map.
     */
    static class AccountLockingCleanupTask implements Runnable {

        /**
         * Number of entries examined per chunk while holding one instance lock.
         */
        private static final short CLEANUP_CHUNK_SIZE = 500;

        private final Map<String, AccountLockingService> instances;

        public AccountLockingCleanupTask(Map<String, AccountLockingService> instances) {
            this.instances = instances;
        }

        @Override
        public void run() {
            try {

                Set<String> alsInstanceNames = new HashSet<String>();
                // Taken once per run, so every entry in this pass is judged against the same
                // moment.
                long currentTime = getCurrentTimeMillis();
                synchronized (instances) {
                    // Iterating a synchronized map's key set requires holding the map's lock. The
                    // names are copied so the loop below runs without blocking forName.
                    alsInstanceNames.addAll(instances.keySet());
                }

                for (String alsInstanceName : alsInstanceNames) {
                    AccountLockingService alsInstance = instances.get(alsInstanceName);

                    boolean failureMapClean = false;

                    // Nothing to prune in either map, so no lock is taken for this instance.
                    if (alsInstance.failureMap.size() == 0 && alsInstance.maliciousActionsMap.size() == 0) {
                        continue;
                    }

                    // Counts the entries kept by earlier chunks of the current map, so the next
                    // chunk can skip past them.
                    MutableInt currentIndex = new MutableInt();

                    // clean in chunks, releasing the instance lock between chunks
                    while (true) {

                        // Same monitor as the instance's synchronized methods, so logging and lock
                        // checks wait only for one chunk at a time.
                        synchronized (alsInstance) {
                            if (!failureMapClean) {
                                if (!cleanupChunk(alsInstance.failureMap, currentTime, currentIndex)) {
                                    failureMapClean = true;
                                    // The failure map is finished, so the index restarts for the
                                    // malicious actions map.
                                    currentIndex.setValue(0);
                                }
                            } else {
                                if (!cleanupChunk(alsInstance.maliciousActionsMap, currentTime, currentIndex)) {
                                    break;
                                }
                            }
                        }

                    }

                    log.debug("Cleaned instances for " + alsInstanceName + ". Failed logins - "
                            + alsInstance.failureMap.size() + ", Malicious actions - "
                            + alsInstance.maliciousActionsMap.size());
                }
            }
            catch (Exception e) {
                log.error("Error occurred while cleaning Account Locking Service", e);
                // An exception escaping run suppresses every later execution scheduled by
                // scheduleAtFixedRate.
                throw e;
            }

        }

        /**
         * Restarts iteration on each call and skips the currentIndex entries kept earlier. Removed
         * entries need no skipping because they are gone. Each entry's failures are pruned by its
         * own stored lockout period, and the entry is dropped when none remain. Returns true only
         * when a full chunk was processed and entries remain.
         */
        private boolean cleanupChunk(Map<String, AccountLockingState> map, long currentTime, MutableInt currentIndex) {

            int skipIndex = 0;
            short chunkCounter = 0;

            for (Iterator<AccountLockingState> alsIt = map.values().iterator(); alsIt.hasNext();) {

                AccountLockingState lockingState = alsIt.next();

                if (skipIndex < currentIndex.intValue()) {
                    ++skipIndex;
                    continue;
                }

                // Minutes to milliseconds in long arithmetic, e.g. 1 -> 60000.
                long lockoutPeriodMillis = lockingState.getLockoutPeriod() * 60L * 1000L;
                lockingState.deleteFailuresOlderThan(currentTime - lockoutPeriodMillis);
                ++chunkCounter;
                if (lockingState.getFailureCount() == 0) {
                    alsIt.remove();
                } else {
                    currentIndex.increment();
                }

                if (chunkCounter == CLEANUP_CHUNK_SIZE) {
                    return alsIt.hasNext();
                }

            }

            return false;

        }

        /**
         * Kept as a separate method so tests can supply a fixed clock.
         */
        long getCurrentTimeMillis() {
            return System.currentTimeMillis();
        }

    }

    public static final int DEFAULT_MAX_CONSECUTIVE_FAILURES = 3;
    public static final int DEFAULT_MAX_MALICIOUS_ACTIONS = 5;
    public static final int DEFAULT_LOCKOUT_PERIOD = 1;

    /**
     * Caps on entries per instance. Past the cap the least recently accessed account is evicted,
     * which also forgets its failures and any lock.
     */
    public static final int FAILURE_MAP_MAX_SIZE = 10000;
    public static final int MALICIOUS_MAP_MAX_SIZE = 1000;

    private static final String MAX_CONSECUTIVE_FAILURES = "MaxConsecutiveFailures";

    private static final String MAX_MALICIOUS_ACTIONS = "MaxMaliciousActions";

    private static final String LOCKOUT_PERIOD = "LockoutPeriod";

    private static final Log log = LogFactory.getLog(AccountLockingService.class);

    private static final Map<String, AccountLockingService> instances =
            Collections.synchronizedMap(new HashMap<String, AccountLockingService>());

    private static final ScheduledExecutorService executorService = Executors
            .newSingleThreadScheduledExecutor(new ThreadFactory() {

        @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(null, r, "AccountLockingService Cleanup Thread");
                    t.setDaemon(true);
                    return t;
                }
            });

    static {
        // First run 60 seconds after class load, then every 60 seconds. The thread is a daemon, so
        // it does not keep the JVM alive.
        executorService.scheduleAtFixedRate(new AccountLockingCleanupTask(instances), 60, 60, TimeUnit.SECONDS);
    }

    /**
     * Access-ordered (third argument true), so get() moves an entry to the most-recent end and
     * eviction removes the least recently read or written account.
     */
    private final Map<String, AccountLockingState> failureMap = Collections
            .synchronizedMap(new LinkedHashMap<String, AccountLockingState>(FAILURE_MAP_MAX_SIZE, 1, true) {

                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, AccountLockingState> eldest) {
                    return size() > FAILURE_MAP_MAX_SIZE;
                }
            });

    /**
     * Evicts past MALICIOUS_MAP_MAX_SIZE entries, using the same access ordering as failureMap.
     */
    private final Map<String, AccountLockingState> maliciousActionsMap = Collections
            .synchronizedMap(new LinkedHashMap<String, AccountLockingState>(FAILURE_MAP_MAX_SIZE, 1, true) {

                private static final long serialVersionUID = 1L;

                @Override
                protected boolean removeEldestEntry(Map.Entry<String, AccountLockingState> eldest) {
                    return size() > MALICIOUS_MAP_MAX_SIZE;
                }
            });

    /**
     * Factory to instantiate an account locking service based on name
     * 
     * @param name
     * @return an instance of the account locking service for the given name
     */
    public static AccountLockingService forName(String name) {
        // Each name maps to one instance for the life of the class. Instances are never removed.
        synchronized (instances) {
            if (!instances.containsKey(name)) {
                instances.put(name, new AccountLockingService());
            }

            return instances.get(name);
        }
    }

    AccountLockingService() {

    }

    /**
     * log a failed login for the account with the given key
     * 
     * @param key
     *            the account key
     */
    public synchronized void logFailedLogin(String key) {
    	logFailure(failureMap,key);
    }

    /**
     * log a malicious action for the account with the given key
     * 
     * @param key
     *            the account key
     */
    public synchronized void logMaliciousAction(String key) {
        logFailure(maliciousActionsMap, key);
    }

    /**
     * Appends a timestamp for the key, creating state on first use. A new state takes the
     * configured lockout period. This only records the failure; the lock itself is set by
     * isLocked.
     */
    private synchronized void logFailure(Map<String, AccountLockingState> map, String key) {
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }

        long currentTimeMillis = getCurrentTimeMillis();

        if (map.containsKey(key)) {
            AccountLockingState failureState = map.get(key);
            failureState.addFailure(currentTimeMillis);
        } else {
            AccountLockingState failureState = new AccountLockingState();
            failureState.addFailure(currentTimeMillis);
            map.put(key, failureState);
        }
    }

    /**
     * determines if the account with the given key is locked using default
     * maximum allowable consecutive failures
     * 
     * @param key
     *            the account key
     * @return true if the account is locked, false otherwise
     */
    public synchronized boolean isLocked(String key) {
        return isLocked(key, getMaxConsecutiveFailures(), getLockoutPeriod());
    }

    /**
     * determines if the account with the given key is locked
     * 
     * @param key
     *            the account key
     * @param maxFailedLogins
     *            number of failed logins within the lockout period at which
     *            the account is locked
     * @param lockoutPeriod
     *            Duration of the lock out window in mins.
     * @return true if the account is locked, false otherwise
     */
    public synchronized boolean isLocked(String key, int maxFailedLogins, int lockoutPeriod) {
        return isLocked(key, maxFailedLogins, getMaxMaliciousActions(), lockoutPeriod);
    }

    /**
     * failureMap takes precedence: maliciousActionsMap is consulted only when the key has no
     * failed-login entry. An unknown key is not locked. The lockoutPeriod passed here is stored on
     * the state and later used by the cleanup task.
     */
    public synchronized boolean isLocked(String key, int maxFailedLogins, int maxMaliciousActions, int lockoutPeriod) {
        boolean isLocked = false;
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }

        if (failureMap.containsKey(key)) {
            AccountLockingState failureState = failureMap.get(key);
            isLocked = checkLockingState(failureState, lockoutPeriod, maxFailedLogins);
        } else {
            if (maliciousActionsMap.containsKey(key)) {
                AccountLockingState failureState = maliciousActionsMap.get(key);
                isLocked = checkLockingState(failureState, lockoutPeriod, maxMaliciousActions);
            }
        }

        return isLocked;
    }

    /**
     * Counts failed logins only, and does not prune, so it may include failures outside the window
     * until isLocked or cleanup runs.
     */
    public synchronized int getFailureCount(String key) {
        int failureCount = 0;
        if (key == null) {
            throw new IllegalArgumentException("key cannot be null");
        }

        if (failureMap.containsKey(key)) {
            AccountLockingState failureState = failureMap.get(key);
            failureCount = failureState.getFailureCount();
        }

        return failureCount;
    }

    /**
     * Prunes first, then reports locked if an earlier lock has not expired. Otherwise a lock is
     * set when the remaining failures reach the threshold. Example: threshold 3 and period 1 with
     * three failures inside one minute at time t gives lockExpiry t+60000.
     */
    private boolean checkLockingState(AccountLockingState failureState, int lockoutPeriod, int maxConsecutiveFailures) {
        boolean isLocked = false;
        long currentTimeMillis = getCurrentTimeMillis();
        long lockoutPeriodMillis = lockoutPeriod * 60L * 1000L;

        failureState.setLockoutPeriod(lockoutPeriod);

        // remove old failures
        failureState.deleteFailuresOlderThan(currentTimeMillis - lockoutPeriodMillis);

        if (failureState.getLockExpiry() > currentTimeMillis) {
            isLocked = true;
        } else if (failureState.getFailureCount() >= maxConsecutiveFailures) {
            failureState.setLockExpiry(currentTimeMillis + (lockoutPeriodMillis));
            isLocked = true;
        }

        return isLocked;
    }

    /**
     * clears any failed logins for the account with the given key
     */
    public synchronized void clearFailedLogins(String key) {
        if (clearFailure(failureMap,key) && log.isDebugEnabled()) {
            log.debug("cleared failed logins for " + key);
        }
    }

    public synchronized void clearMaliciousActions(String key) {
        if (clearFailure(maliciousActionsMap, key) && log.isDebugEnabled()) {
            log.debug("cleared malicious actions for " + key);
        }
    }

    private synchronized boolean clearFailure(Map<String, AccountLockingState> map, String key) {
    	if(key == null){
    		throw new IllegalArgumentException("key cannot be null");
    	}
        if(map.remove(key) != null){
        	return true;
        }
        return false;
    }

    /**
     * returns this adapter's maximum allowable consecutive failures
     * 
     * @return this adapter's maximum allowable consecutive failures
     */
    public static int getMaxConsecutiveFailures() {
        return ConfigStoreFarm.getConfig(AccountLockingService.class).getIntValue(MAX_CONSECUTIVE_FAILURES,
                                                                                      DEFAULT_MAX_CONSECUTIVE_FAILURES);
    }

    /**
     * Returns this adapter's malicious actions threshold
     * 
     * @return this adapter's malicious actions threshold
     */
    public static int getMaxMaliciousActions() {
        return ConfigStoreFarm.getConfig(AccountLockingService.class).getIntValue(MAX_MALICIOUS_ACTIONS,
                                                                                  DEFAULT_MAX_MALICIOUS_ACTIONS);
    }

    /**
     * Returns this adapter's lockout window period in minutes
     * 
     * @return this adapter's lockout window period in minutes
     */
    public static int getLockoutPeriod() {
        return ConfigStoreFarm.getConfig(AccountLockingService.class).getIntValue(LOCKOUT_PERIOD,
                                                                                  DEFAULT_LOCKOUT_PERIOD);
    }

    long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Per-account failure timestamps in insertion order, plus the lock expiry. A lockExpiry of 0
     * means not locked.
     */
    private class AccountLockingState {
        private long lockExpiry;
        private final LinkedList<Long> failures = new LinkedList<Long>();
        private int lockoutPeriod;

        AccountLockingState() {
            lockoutPeriod = AccountLockingService.getLockoutPeriod();
        }

        public void addFailure(long timestamp) {
            failures.add(timestamp);
        }

        public int getFailureCount() {
            return failures.size();
        }

        /**
         * Inclusive: a failure exactly at the cutoff is removed. Emptying the list also clears any
         * lock.
         */
        public void deleteFailuresOlderThan(long timestamp) {
            for (Iterator<Long> iterator = failures.iterator(); iterator.hasNext();) {
                long failureTimestamp = iterator.next().longValue();
                if (failureTimestamp <= timestamp) {
                    iterator.remove();
                }
            }
            if (failures.isEmpty()) {
                lockExpiry = 0;
            }
        }

        public long getLockExpiry() {
            return lockExpiry;
        }

        public void setLockExpiry(long lockExpiry) {
            this.lockExpiry = lockExpiry;
        }

        public int getLockoutPeriod() {
            return lockoutPeriod;
        }

        public void setLockoutPeriod(int lockoutPeriod) {
            this.lockoutPeriod = lockoutPeriod;
        }

    }

}
