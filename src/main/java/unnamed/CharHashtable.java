package unnamed;

// Hash table for char to int mapping
public final class CharHashtable {

    // Available table sizes
    private static int primeSizes[] = {
        17, 37, 67, 131, 257, 521, 1031, 2053, 4099
    };
    // Number of actual table elements
    private int capacity;
    // Values
    private int values[];
    // Char as keys
    private char keys[];
    
    /**
     * Sizes the table from a fixed list of primes so the double-hash probe in put and get can
     * reach every slot.
     */
    public CharHashtable(int requested) {
        // Find the smallest table size for twice the requested capacity
        int i;
        // Picks the first prime not below twice the request, which keeps the table at most half
        // full. For example, 10 becomes 20, which gives 37 slots.
        for (requested *= 2, i = 0; i < primeSizes.length && requested > primeSizes[i]; ++i);

        // Table is too big!
        if (i >= primeSizes.length) {
            // Any request above 2049 doubles past the largest size, 4099, and is rejected here.
            throw new RuntimeException("While creating CharHashtable: Specified capacity is too big!"); 
        }
        // Set capacity
        capacity = primeSizes[i];

        // Make arrays
        keys = new char[capacity];
        values = new int[capacity];
    }

    // Put element
    public final void put(char key, int value) {
        // Start value
        int index = key % capacity, i = 0;
        while (true) {
            // Key position is empty
            if (keys[index] == 0) {
                // A zero char marks a free slot. put never looks for an existing key, so a
                // repeated key takes another slot and get keeps returning the first one.
                keys[index] = key;
                values[index] = value;
                return;
            }

            // Next location please
            i++; index = ((index + key % (capacity - 1) + 1) % capacity);
            
            // Check for exit condition
            if (i == capacity) {
                // After capacity probes every slot has been seen, so none is free.
                throw new RuntimeException("While inserting (" + key + ", " + value + "): table is full!");
            }
        }
    }

    // Return element
    public final int get(char key) {
        // Start value
        int index = key % capacity, i = 0;
        while (true) {
            // Key position
            if (keys[index] == key) {
                return values[index];
            }

            // Exit condition
            i++;
            // The step is key % (capacity - 1) + 1, which always lies between 1 and capacity - 1.
            // Because capacity is prime, the probe visits every slot before it repeats. For
            // example, 'A' (65) in 37 slots starts at 28 and steps by 30.
            if (keys[index = ((index + key % (capacity - 1) + 1) % capacity)] == 0 || i == capacity) {
                break;
            }
        }
        // A missing key throws; there is no default value.
        throw new RuntimeException("While searching for " + key + ": key not found!");
    }

}
