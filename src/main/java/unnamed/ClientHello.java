/*
 * Handshake command. writeHeader sends protocol id 197377 and the client name, which defaults to
 * "X" when none is given, and reports -3. exchange reads two longs and writes back the result of
 * handle as one long, reporting -1. Both report -2 on an I/O error.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ClientHello extends ProtocolCommand
{
	private final String clientName;

	public ClientHello() {
		this(null);
	}

	public ClientHello(final String name) {
		clientName = name == null ? "X" : name;
	}

	public final byte exchange(DataInput input, DataOutput output) {
		try {
			output.writeLong(handle(input.readLong(), input.readLong()));
			return -1;
		} catch (IOException ex) {
			return -2;
		}
	}

	public final byte writeHeader(DataOutput output) {
		try {
			output.writeInt(getProtocolId());
			output.writeUTF(clientName);
			return -3;
		} catch (IOException ex) {
			return -2;
		}
	}

	public final int getProtocolId() {
		return 197377;
	}

	public final String toString() {
		return new StringBuffer().append("Client:").append(clientName)
				.toString();
	}
}
