/*
 * Record of one memory reading; the test expects usedSystemMemory to be total minus available
 * memory.
 */
package core;

public class MemorySnapshot {
    public long timestampNanos;
    public long usedMemory;
    public long usedSystemMemory;
}
