/*
 * Writes objects in protobuf wire format to the current output stream. encodeValue picks an
 * encoding from the value's runtime type: varints for integers, booleans and enums, fixed
 * little-endian words for double and float, length-prefixed bytes for strings and byte arrays, and
 * nested messages for maps and for objects handled by registered or fallback encoders. A nested
 * message is encoded twice, first into a counting stream to learn its length and then for real
 * after its tag and length prefix. Because out is swapped during that first pass, one instance
 * must not encode from two threads at once.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import collections.Maps;

import encoders.EncodingException;
import encoders.FieldDescriptor;
import encoders.ObjectEncoder;
import encoders.ObjectEncoderContext;
import encoders.ValueEncoder;
import encoders.ValueEncoderBase;

import builtin.DefaultEncoder;

public final class ProtobufEncoder implements ObjectEncoderContext {
    /**
     * The key and value descriptors carry tags 1 and 2, the field numbers protobuf uses for a map
     * entry's key and value.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final DefaultEncoder DEFAULT_CONFIG;
    /**
     * Encoders are looked up by exact runtime class, so a subclass of a registered type does not
     * match.
     */
    public final HashMap objectEncoders;
    /**
     * Every write goes to whatever out holds at that moment, which encodeNested temporarily
     * replaces with a counting stream.
     */
    public OutputStream out;
    public final HashMap valueEncoders;
    /**
     * One context is reused for every value encoder call, and encodeValue resets its fields before
     * each use.
     */
    public final ValueEncoderContext valueEncoderContext = new ValueEncoderContext(this);
    public final DefaultEncoder fallbackEncoder;

    static {
        HashMap hashMap = Maps.hashMapOf(Protobuf.class, new ProtobufAnnotation(1));
        KEY_DESCRIPTOR = new FieldDescriptor("key", Maps.unmodifiable(hashMap));
        HashMap hashMap2 = Maps.hashMapOf(Protobuf.class, new ProtobufAnnotation(2));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Maps.unmodifiable(hashMap2));
        DEFAULT_CONFIG = new DefaultEncoder(1);
    }

    public ProtobufEncoder(ByteArrayOutputStream out, HashMap objectEncoders, HashMap valueEncoders, DefaultEncoder fallbackEncoder) {
        this.out = out;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    /**
     * Reads the tag from the Protobuf entry in the descriptor's properties and throws
     * EncodingException when the field has none.
     */
    public static int getFieldNumber(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf != null) {
            return ((ProtobufAnnotation) protobuf).tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    /**
     * The length prefix must come before the nested bytes, so the first pass only measures them
     * and the second pass writes them; the encoder must produce identical output both times.
     */
    public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescriptor, Object value, boolean skipDefault) throws IOException {
        // The count starts at zero so that after the pass it equals the nested message's byte
        // length.
        CountingOutputStream countingOutputStream = new CountingOutputStream();
        countingOutputStream.count = 0L;
        long size;
        try {
            OutputStream outputStream = this.out;
            this.out = countingOutputStream;
            try {
                objectEncoder.encode(value, this);
            } finally {
                // Restoring out even when the encoder throws keeps later writes from landing in
                // the discarded counting stream.
                this.out = outputStream;
            }
            size = countingOutputStream.count;
        } catch (Throwable th) {
            try {
                countingOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        countingOutputStream.close();
        // With skipDefault set, a nested message of zero bytes is omitted entirely, tag included.
        if (skipDefault && size == 0) {
            return;
        }
        // Wire type 2 marks a length-delimited field: field 3 gives (3 << 3) | 2 = 26, followed by
        // the size varint and then the real bytes.
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
        writeVarint64(size);
        objectEncoder.encode(value, this);
    }

    /**
     * Null writes nothing. The type checks run in order, and Double and Float come before Number
     * because Number would otherwise write them as varints.
     */
    public final void encodeValue(FieldDescriptor fieldDescriptor, Object value, boolean skipDefault) throws IOException {
        if (value == null) {
            return;
        }
        if (value instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) value;
            if (skipDefault && charSequence.length() == 0) {
                return;
            }
            // For example "hi" in field 1 writes 0x0A, the length 0x02, then the two UTF-8 bytes.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return;
        }
        if (value instanceof Collection) {
            Iterator it = ((Collection) value).iterator();
            while (it.hasNext()) {
                // Each element becomes its own field with the same tag and skipDefault false, so
                // zeros and empty strings inside a collection are kept.
                encodeValue(fieldDescriptor, it.next(), false);
            }
            return;
        }
        if (value instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                // Each map entry is written as a nested message of its own, using the same field
                // number.
                encodeNested(DEFAULT_CONFIG, fieldDescriptor, entry, false);
            }
            return;
        }
        if (value instanceof Double) {
            double dDoubleValue = ((Double) value).doubleValue();
            if (skipDefault && dDoubleValue == 0.0d) {
                return;
            }
            // Wire type 1 is a fixed 64-bit field, written as eight little-endian bytes.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(dDoubleValue).array());
            return;
        }
        if (value instanceof Float) {
            float fFloatValue = ((Float) value).floatValue();
            if (skipDefault && fFloatValue == 0.0f) {
                return;
            }
            // Wire type 5 is a fixed 32-bit field, written as four little-endian bytes.
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 5);
            this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(fFloatValue).array());
            return;
        }
        if (value instanceof Number) {
            // Every other Number is widened to long, so a negative value always takes the full ten
            // varint bytes.
            long jLongValue = ((Number) value).longValue();
            if (skipDefault && jLongValue == 0) {
                return;
            }
            Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            // Wire type 0 is a varint, so the tag is just the field number shifted left by three.
            writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
            writeVarint64(jLongValue);
            return;
        }
        if (value instanceof Boolean) {
            // A boolean becomes a varint 1 or 0, and false is skipped when skipDefault is set.
            writeVarintField(fieldDescriptor, ((Boolean) value).booleanValue() ? 1 : 0, skipDefault);
            return;
        }
        if (value instanceof byte[]) {
            byte[] bArr = (byte[]) value;
            if (skipDefault && bArr.length == 0) {
                return;
            }
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            writeVarint32(bArr.length);
            this.out.write(bArr);
            return;
        }
        Class<?> cls = value.getClass();
        ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(cls);
        if (objectEncoder != null) {
            encodeNested(objectEncoder, fieldDescriptor, value, skipDefault);
            return;
        }
        Class<?> cls2 = value.getClass();
        ValueEncoderBase valueEncoder = (ValueEncoder) this.valueEncoders.get(cls2);
        if (valueEncoder != null) {
            ValueEncoderContext valueEncoderContext = this.valueEncoderContext;
            // Resetting the shared context tells the value encoder which field to write and
            // whether to skip defaults.
            valueEncoderContext.nested = false;
            valueEncoderContext.fieldDescriptor = fieldDescriptor;
            valueEncoderContext.skipDefault = skipDefault;
            valueEncoder.encode(value, valueEncoderContext);
            return;
        }
        if (value instanceof Encodable) {
            // Encodable values and enums always skip zero, so an enum with ordinal 0 writes
            // nothing even when the caller passed skipDefault false.
            writeVarintField(fieldDescriptor, ((Encodable) value).getValue(), true);
        } else if (value instanceof Enum) {
            writeVarintField(fieldDescriptor, ((Enum) value).ordinal(), true);
        } else {
            // Types nothing else handles go to the fallback encoder as a nested message.
            encodeNested(this.fallbackEncoder, fieldDescriptor, value, skipDefault);
        }
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeLong(FieldDescriptor fieldDescriptor, long value) throws IOException {
        if (value != 0) {
            Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
            writeVarint64(value);
        }
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeInt(FieldDescriptor fieldDescriptor, int value) throws IOException {
        writeVarintField(fieldDescriptor, value, true);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeObject(FieldDescriptor fieldDescriptor, Object value) throws IOException {
        // Object fields follow encodeValue's type dispatch with default values skipped.
        encodeValue(fieldDescriptor, value, true);
        return this;
    }

    /**
     * Writes seven bits per byte, least significant first, with the high bit set on every byte
     * except the last; 150 becomes 0x96 0x01. The unsigned shift makes a negative int end after
     * five bytes.
     */
    public final void writeVarint32(int value) throws IOException {
        while ((value & (-128)) != 0) {
            this.out.write((value & 127) | 128);
            value >>>= 7;
        }
        this.out.write(value & 127);
    }

    /**
     * Same layout over 64 bits, so a negative long takes ten bytes.
     */
    public final void writeVarint64(long value) throws IOException {
        while (((-128) & value) != 0) {
            this.out.write((((int) value) & 127) | 128);
            value >>>= 7;
        }
        this.out.write(((int) value) & 127);
    }

    /**
     * A negative int goes through writeVarint32 and so takes five bytes after the tag.
     */
    public final void writeVarintField(FieldDescriptor fieldDescriptor, int value, boolean skipDefault) throws IOException {
        if (skipDefault && value == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) fieldDescriptor.properties.get(Protobuf.class);
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
        writeVarint32(value);
    }
}
