/*
 * Builds binary images for the device's object storage. dataForObjects sorts named byte blobs and
 * copies each into a sector-aligned slot of an area filled with 0xff. It then writes an index of
 * fixed-size entries at the start of that area. dataForPrograms serializes a program, routine and
 * activity tree into a header, a directory and a string table that the directory points into.
 * Offsets inside the object image are relative to EXTERNAL_ADDRESS.
 */
package com.dratarel.android.atlasdevice;

import com.jalnovel.fireflydevice.FDBinary;
import com.jalnovel.fireflydevice.FDCrypto;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AtlasObject {
    
    /**
     * Each index entry stores its name in exactly this many zero-padded bytes, then a one-byte
     * length. With a 4-byte offset, a 4-byte size and a 20-byte SHA-1, an entry is 68 bytes.
     */
    public static final int AW_OBJECT_ENTRY_NAME_LIMIT = 39;
    
    public static final int SECTOR_SIZE = 4096;
    /**
     * The index starts at EXTERNAL_ADDRESS and spans 16384 bytes, four sectors. Objects start
     * 32768 bytes after EXTERNAL_ADDRESS, so the first object lands at relative offset 32768 and
     * the whole index must fit below it.
     */
    public static final int EXTERNAL_ADDRESS = 557056;
    public static final int EXTERNAL_END = 2097152;
    public static final int INDEX_A_ADDRESS = 557056;
    public static final int INDEX_A_END = 573440;
    public static final int OBJECTS_ADDRESS = 589824;
    public static final int OBJECTS_END = 2097152;
    
    /**
     * Reads the 16 bytes big-endian, the ByteBuffer default, so bytes 0-7 become the most
     * significant half. Fewer than 16 bytes throws BufferUnderflowException.
     */
    public static UUID getUuidFromByteArray(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        long high = buffer.getLong();
        long low = buffer.getLong();
        return new UUID(high, low);
    }
    
    public static byte[] getByteArrayFromUuid(UUID uuid) {
        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        return buffer.array();
    }
    
    /**
     * Stores activityUid little-endian in the first four bytes, with zeros elsewhere. For
     * 0x01020304 the bytes are 04 03 02 01 then twelve zeros, and entryNameForUUID turns that into
     * UUID04030201 followed by 24 zeros.
     */
    public static UUID uuidForActivityUid(int activityUid) {
        return getUuidFromByteArray(new byte[] {
            (byte)activityUid, (byte)(activityUid >> 8), (byte)(activityUid >> 16), (byte)(activityUid >> 24),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
        });
    }
    
    /**
     * %02X prints a negative byte as its unsigned value, so each byte gives exactly two digits.
     * The name is therefore always 36 characters, within the 39-byte index limit.
     */
    public static String entryNameForUUID(UUID uuid) {
        StringBuilder builder = new StringBuilder();
        builder.append("UUID");
        byte[] bytes = getByteArrayFromUuid(uuid);
        for (int index = 0; index < bytes.length; ++index) {
            builder.append(String.format("%02X", bytes[index]));
        }
        return builder.toString();
    }
    
    /**
     * Writes version 1.0, then every length, then every name's bytes in the same order. No count
     * is written, so a reader must know how many names follow.
     */
    public static void putFreestyleNames(FDBinary packet, List<byte[]> nameData) {
        packet.putUInt32(1); // dataMajorVersion
        packet.putUInt32(0); // dataMinorVersion
        for (byte[] data : nameData)
            packet.putUInt32(data.length);
        for (byte[] data : nameData)
            packet.putData(data);
    }
    
    public static class Identity {
        public UUID uuid;
        public String name;
    }
    
    public static class Routine extends Identity {
        public List<Activity> activities;
        public int flags;
    }
    
    public static class Program extends Identity {
        public List<Routine> routines;
        public int flags;
    }
    
    /**
     * Overwrites buffer in place, starting at position. Throws BufferOverflowException if
     * replacement runs past the end.
     */
    public static void replace(byte[] buffer, int position, byte[] replacement) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        byteBuffer.position(position);
        byteBuffer.put(replacement);
    }
    
    /**
     * Builds the sort key for UUID names from hex digits 4-11, the first four bytes, with their
     * byte order reversed and the other 24 digits zeroed. UUID04030201 becomes UUID01020304, so
     * names from uuidForActivityUid sort by numeric uid. Names that differ only after digit 11
     * compare equal.
     */
    public static String flipUUID(String string) {
        String uuid = string.substring(4, 12);
        return "UUID" + uuid.charAt(6) + uuid.charAt(7) + uuid.charAt(4) + uuid.charAt(5) + uuid.charAt(2) + uuid.charAt(3) + uuid.charAt(0) + uuid.charAt(1) + "000000000000000000000000";
    }
    
    public static byte[] dataForObjects(Map<String, byte[]> objects) {
        List<String> keys = new ArrayList<String>(objects.keySet());
        // Names starting with UUID compare by their flipUUID key, and other names compare as plain
        // strings. Both the index and the object slots follow this order.
        Collections.sort(keys, new Comparator<String> () {
            @Override
            public int compare(String lhs, String rhs) {
                String lhs0 = lhs.startsWith("UUID") ? flipUUID(lhs) : lhs;
                String rhs0 = rhs.startsWith("UUID") ? flipUUID(rhs) : rhs;
                return lhs0.compareTo(rhs0);
            }});
        // Covers the whole external area of 1540096 bytes, filled with 0xff, so gaps and sector
        // padding read as 0xff.
        byte[] data = new byte[EXTERNAL_END - EXTERNAL_ADDRESS];
        Arrays.fill(data, (byte)0xff);
        int offset = OBJECTS_ADDRESS - EXTERNAL_ADDRESS;
        FDBinary stream = new FDBinary();
        for(String key : keys) {
            // Rounds offset up to a multiple of SECTOR_SIZE and leaves aligned values unchanged:
            // 32768 stays 32768, while 32769 becomes 36864.
            offset += SECTOR_SIZE;
            offset = ((offset - 1) / SECTOR_SIZE) * SECTOR_SIZE;
            byte[] object = objects.get(key);
            replace(data, offset, object);
            byte[] keyData = null;
            try {
                keyData = key.getBytes("UTF-8");
            } catch (Exception error) {
                throw new RuntimeException(error);
            }
            // The limit counts UTF-8 bytes, not characters.
            if (keyData.length > AW_OBJECT_ENTRY_NAME_LIMIT)
                throw new RuntimeException("index entry name too long: " + key);
            byte[] paddedKeyData = new byte[AW_OBJECT_ENTRY_NAME_LIMIT];
            System.arraycopy(keyData, 0, paddedKeyData, 0, keyData.length);
            // Each index entry holds the padded name, the length byte, the offset relative to
            // EXTERNAL_ADDRESS, the object size and the SHA-1 of the object.
            stream.putData(paddedKeyData);
            stream.putUInt8((byte)keyData.length);
            stream.putUInt32(offset);
            stream.putUInt32(object.length);
            stream.putData(FDCrypto.sha1(object));
            offset += object.length;
        }
        // Trims the image to the end of the last object, so an empty map gives 32768 bytes of
        // 0xff. The index goes in last, at offset 0, ahead of the first object.
        byte[] result = Arrays.copyOfRange(data, 0, offset);
        replace(result, 0, FDBinary.toByteArray(stream.dataValue()));
        return result;
    }
    
    public static byte[] dataForPrograms() {
        return new byte[0];
    }
    
    public static byte[] dataForProgram(Program program) {
        return new byte[0];
    }
    
    public static byte[] dataForRoutine(Routine routine) {
        return new byte[0];
    }
    
    public static final int ROUTINE_FLAG_HARVEST = 0x00000001;
    
    public static final int PROGRAMS_MAJOR_VERSION = 0x00000001;
    public static final int PROGRAMS_MINOR_VERSION = 0x00000000;
    
    /**
     * Appends only the fields whose flag bit is set, always in the order duration, repetitions,
     * weight, rest. Flags 0x5 give duration then weight, 8 bytes in all, so a reader must apply
     * the same flags to find each field.
     */
    public static byte[] dataForActivityFields(Activity activity) {
        FDBinary packet = new FDBinary();
        if ((activity.flags & AtlasObject.ACTIVITY_FLAG_HAS_DURATION) != 0)
            packet.putUInt32(activity.duration);
        if ((activity.flags & AtlasObject.ACTIVITY_FLAG_HAS_REPETITIONS) != 0)
            packet.putUInt32(activity.repetitions);
        if ((activity.flags & AtlasObject.ACTIVITY_FLAG_HAS_WEIGHT) != 0)
            packet.putFloat32(activity.weight);
        if ((activity.flags & AtlasObject.ACTIVITY_FLAG_HAS_REST) != 0)
            packet.putFloat32(activity.rest);
        return FDBinary.toByteArray(packet.dataValue());
    }
    
    /**
     * Appends a UTF-8 string with a 32-bit length prefix once per distinct value. offsets maps
     * each string to its position in packet, so repeated names reuse the first copy.
     */
    public static void encodeString(FDBinary packet, Map<String, Number> offsets, String s) {
        if (!offsets.containsKey(s)) {
            // The stored offset is where the length prefix starts in packet. In dataForPrograms
            // that is relative to the start of the string table.
            offsets.put(s, new Integer(packet.length()));
            byte[] bytes = null;
            try {
                bytes = s.getBytes("UTF-8");
            } catch (Exception error) {
                throw new RuntimeException(error);
            }
            packet.putUInt32(bytes.length);
            packet.putData(bytes);
        }
    }
    
    /**
     * The name must already be in offsets via encodeString; otherwise get returns null and this
     * throws NullPointerException.
     */
    public static void encodeIdentity(FDBinary packet, Map<String, Number> offsets, Identity identity) {
        // Each identity takes 20 bytes: the 16 UUID bytes and a 32-bit string offset.
        packet.putData(getByteArrayFromUuid(identity.uuid));
        packet.putUInt32(offsets.get(identity.name).intValue());
    }
    
    /**
     * Writes the strings before the directory because encodeIdentity needs every name already in
     * offsets.
     */
    public static byte[] dataForPrograms(List<Program> programs) {
        
        FDBinary extra = new FDBinary();
        Map<String, Number> offsets = new HashMap<String, Number> (); // <String, Integer>
        for (Program program : programs) {
            encodeString(extra, offsets, program.name);
            for (Routine routine : program.routines) {
                encodeString(extra, offsets, routine.name);
                for (Activity activity : routine.activities) {
                    encodeString(extra, offsets, activity.name);
                }
            }
        }
            
        // The directory holds the program count, then each program, its routines and their
        // activities, depth-first. Each item is an identity, flags, a child count where it has
        // children, and a length-prefixed data block.
        FDBinary dir = new FDBinary();
        dir.putUInt32(programs.size());
        for (Program program : programs) {
            encodeIdentity(dir, offsets, program);
            dir.putUInt32(program.flags);
            dir.putUInt32(program.routines.size());
            byte[] programData = AtlasObject.dataForProgram(program);
            dir.putUInt32(programData.length);
            dir.putData(programData);
            for (Routine routine : program.routines) {
                encodeIdentity(dir, offsets, routine);
                dir.putUInt32(routine.flags);
                dir.putUInt32(routine.activities.size());
                byte[] routineData = AtlasObject.dataForRoutine(routine);
                dir.putUInt32(routineData.length);
                dir.putData(routineData);
                for (Activity activity : routine.activities) {
                    encodeIdentity(dir, offsets, activity);
                    dir.putUInt32(activity.flags);
                    byte[] activityData = AtlasObject.dataForActivityFields(activity);
                    dir.putUInt32(activityData.length);
                    dir.putData(activityData);
                }
            }
        }
        // The header is six 32-bit fields, 24 bytes, with the zero-length block from
        // dataForPrograms(). One program with no routines gives a 36-byte directory and an
        // extraOffset of 60.
        int extraOffset = 24 + dir.length();
        
        FDBinary stream = new FDBinary();
        stream.putUInt32(PROGRAMS_MAJOR_VERSION);
        stream.putUInt32(PROGRAMS_MINOR_VERSION);
        stream.putUInt32(0);
        byte[] programsData = AtlasObject.dataForPrograms();
        stream.putUInt32(programsData.length);
        stream.putData(programsData);
        // The directory offset comes first, then the string table offset; string offsets from
        // encodeString are relative to extraOffset.
        stream.putUInt32(24);
        stream.putUInt32(extraOffset);
        stream.putData(dir.dataValue());
        stream.putData(extra.dataValue());
        return FDBinary.toByteArray(stream.dataValue());
        
    }
    
    /**
     * These are single bits combined with OR, and the first four choose which fields
     * dataForActivityFields writes.
     */
    public static final int ACTIVITY_FLAG_HAS_DURATION = 0x00000001;
    public static final int ACTIVITY_FLAG_HAS_REPETITIONS = 0x00000002;
    public static final int ACTIVITY_FLAG_HAS_WEIGHT = 0x00000004;
    public static final int ACTIVITY_FLAG_HAS_REST = 0x00000008;
    public static final int ACTIVITY_FLAG_HARVEST = 0x00000010;
    
    public static class Activity extends Identity {
        public int flags;
        public int duration;
        public int repetitions;
        public float weight;
        public int rest;
    }

}
