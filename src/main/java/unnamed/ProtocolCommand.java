/*
 * Base of a protocol command over a data stream: writeHeader opens the conversation, exchange
 * answers each request, and handle computes the answer to a request of two longs, here their sum.
 * getProtocolId names the protocol.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;

public abstract class ProtocolCommand {
    public long handle(long first, long second) {
        return first + second;
    }

    public abstract byte exchange(DataInput input, DataOutput output);

    public abstract byte writeHeader(DataOutput output);

    public abstract int getProtocolId();
}
