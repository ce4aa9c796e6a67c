/*
 * Reads two 32-bit words from the binary in fixed order, flags first and then result.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;

public class ObjectCommit {
	public int flags;
	public int result;

	public static ObjectCommit decode(FDBinary binary) {
		ObjectCommit commit = new ObjectCommit();
		commit.flags = binary.getUInt32();
		commit.result = binary.getUInt32();
		return commit;
	}
}
