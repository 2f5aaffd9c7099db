/*
 * Counts flag evaluations until a caller takes them. recordEvaluation feeds one SummaryData, and
 * takeSnapshot hands that object out and swaps in an empty one, so later evaluations never touch a
 * snapshot already taken. In SummaryData each flag key maps to a FlagSummary, whose counters nest
 * flag version, then variation, then Counter, and whose contextKinds gathers the context kinds
 * seen.
 */
package events;

import com.launchdarkly.sdk.LDContext;
import com.launchdarkly.sdk.LDValue;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

final class EventSummarizer {
  private SummaryData data;

  EventSummarizer() {
    data = new SummaryData();
  }

  void reset() { data = new SummaryData(); }
  
  /**
   * With no evaluations since the last call, the returned SummaryData has no flags, so its isEmpty
   * returns true.
   */
  SummaryData takeSnapshot() {
    SummaryData ret = data;
    reset();
    return ret;    
  }
  
  boolean isEmpty() { return data.isEmpty(); }

  /**
   * Replaces the accumulator outright; nothing from the old object is merged into the new one.
   */
  void setData(SummaryData data) {
    this.data = data;
  }
  
  void recordEvaluation(long timestamp,
      String flagKey,
      int flagVersion,
      int variation,
      LDValue value,
      LDValue defaultVal,
      LDContext context) {
    // The timestamp only widens the time range; it is not stored in any per-flag counter.
    data.recordEvaluation(flagKey, flagVersion, variation, value, defaultVal, context);
    data.updateTime(timestamp);
  }

  // Small int-keyed map backed by parallel arrays that double in size when full.
  static final class SparseIntMap {
    /**
     * Both arrays start at length 4 and keep equal lengths; slots 0 to size-1 are live and stay in
     * insertion order.
     */
    private int[] keys = new int[4];
    private Object[] values = new Object[4];
    private int size;
    
    Object find(int key) {
      for (int i = 0; i < size; i++) {
        if (keys[i] == key)
          return values[i];
      }
      return null;
    }
    
    int keyAt(int index) {
      return keys[index];
    }
    
    /**
     * An existing key is overwritten in place, so size does not grow. When the arrays are full
     * they double: with four keys stored, a fifth put grows them to 8 and copies the four live
     * entries.
     */
    SparseIntMap put(int key, Object value) {
      for (int i = 0; i < size; i++) {
        if (keys[i] == key) {
          values[i] = value;
          return this;
        }
      }
      if (size == keys.length) {
        int[] newKeys = new int[keys.length * 2];
        System.arraycopy(keys, 0, newKeys, 0, size);
        Object[] newValues = new Object[keys.length * 2];
        System.arraycopy(values, 0, newValues, 0, size);
        keys = newKeys;
        values = newValues;
      }
      keys[size] = key;
      values[size] = value;
      size++;
      return this;
    }
    
    int size() {
      return size;
    }
    
    Object valueAt(int index) {
      return values[index];
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SparseIntMap)) {
        return false;
      }
      SparseIntMap o = (SparseIntMap)obj;
      if (size != o.size) {
        return false;
      }
      for (int i = 0; i < size; i++) {
        // Each key is looked up in the other map, so order does not matter: {1=a, 2=b} equals
        // {2=b, 1=a}.
        if (!Objects.equals(values[i], o.find(keys[i]))) {
          return false;
        }
      }
      return true;
    }
    
    @Override
    public String toString() {
      StringBuilder b = new StringBuilder();
      b.append('{');
      for (int i = 0; i < size; i++) {
        b.append(keys[i]);
        b.append('=');
        b.append(values[i] == null ? "null" : values[i].toString());
      }
      b.append('}');
      return b.toString();
    }
  }

  /**
   * count starts at 1 when the first evaluation creates the counter, and value stays the one from
   * that evaluation, since increment never replaces it.
   */
  static final class Counter {
    long count;
    final LDValue value;

    Counter(long count, LDValue value) {
      this.count = count;
      this.value = value;
    }

    void increment() { count++; }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof Counter)) {
        return false;
      }
      Counter o = (Counter)obj;
      return count == o.count && Objects.equals(value, o.value);
    }

    @Override
    public String toString() {
      return "(" + count + "," + value + ")";
    }
  }

  /**
   * defaultValue comes from the first evaluation of a flag; defaults passed by later evaluations
   * are ignored.
   */
  static final class FlagSummary {
    final LDValue defaultValue;
    final SparseIntMap counters;
    final Set contextKinds;

    FlagSummary(LDValue defaultValue, SparseIntMap counters, Set contextKinds) {
      this.defaultValue = defaultValue;
      this.counters = counters;
      this.contextKinds = contextKinds;
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof FlagSummary)) {
        return false;
      }
      FlagSummary o = (FlagSummary)obj;
      return o.defaultValue.equals(defaultValue) &&
          o.counters.equals(counters) &&
          o.contextKinds.equals(contextKinds);
    }

    @Override
    public int hashCode() {
      // contextKinds and counters are left out of the hash. Equal objects still hash alike,
      // because equals also compares the field used here.
      return defaultValue.hashCode();
    }

    @Override
    public String toString() {
      return "(default=" + defaultValue + ", counters=" + counters + ", contextKinds=" +
          String.join(",", contextKinds) + ")";
    }
  }

  static final class SummaryData {
    long startTime;
    long endTime;
    final Map flags = new HashMap<>();

    void recordEvaluation(String flagKey, int flagVersion, int variation, LDValue value, LDValue defaultVal,
        LDContext context) {
      FlagSummary flag = (FlagSummary) flags.get(flagKey);
      if (flag == null) {
        flag = new FlagSummary(defaultVal, new SparseIntMap(), new HashSet<>());
        flags.put(flagKey, flag);
      }
      // A multi-kind context adds the kind of each individual context, and the set stores a
      // repeated kind once.
      for (int i = 0; i < context.getIndividualContextCount(); i++) {
        flag.contextKinds.add(context.getIndividualContext(i).getKind().toString());
      }
      // For example, two evaluations of one flag at version 3 and variation 1 leave counters as
      // {3={1=(2,value)}}.
      SparseIntMap variations = (SparseIntMap) flag.counters.find(flagVersion);
      if (variations == null) {
        variations = new SparseIntMap();
        flag.counters.put(flagVersion, variations);
      }
      Counter counter = (Counter) variations.find(variation);
      if (counter == null) {
        counter = new Counter(1, value);
        variations.put(variation, counter);
      } else {
        counter.increment();
      }
    }
    
    /**
     * Only the flag map decides emptiness; start and end times alone do not.
     */
    boolean isEmpty() {
      return flags.isEmpty();
    }
    
    void updateTime(long timestamp) {
      // A startTime of 0 counts as unset. Timestamps 100, 50 and 200 give start 50 and end 200,
      // and because endTime starts at 0, the first positive timestamp sets it.
      if (startTime == 0 || timestamp < startTime) {
        startTime = timestamp;
      }
      if (timestamp > endTime) {
        endTime = timestamp;
      }
    }

    @Override
    public boolean equals(Object obj) {
      if (!(obj instanceof SummaryData)) {
        return false;
      }
      SummaryData o = (SummaryData)obj;
      return o.flags.equals(flags) && startTime == o.startTime && endTime == o.endTime;
    }

    @Override
    public int hashCode() {
      // A constant hash keeps equal instances hashing alike, at the cost of every instance sharing
      // one bucket.
      return 0;
    }
  }
}
