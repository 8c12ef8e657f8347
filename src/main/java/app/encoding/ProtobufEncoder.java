package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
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
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final Charset UTF_8 = Charset.forName("UTF-8");
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final DefaultEncoder DEFAULT_CONFIG;
    public final HashMap objectEncoders;
    public OutputStream out;
    public final HashMap valueEncoders;
    public final ValueEncoderContext valueEncoderContext = new ValueEncoderContext(this);
    public final DefaultEncoder fallbackEncoder;

    static {
        HashMap hashMap = Maps.hashMapOf(Protobuf.class, new ProtobufAnnotation(1));
        KEY_DESCRIPTOR = new FieldDescriptor("key", Maps.unmodifiable(hashMap));
        HashMap hashMap2 = Maps.hashMapOf(Protobuf.class, new ProtobufAnnotation(2));
        VALUE_DESCRIPTOR = new FieldDescriptor("value", Maps.unmodifiable(hashMap2));
        DEFAULT_CONFIG = new DefaultEncoder(1);
    }

    public ProtobufEncoder(ByteArrayOutputStream byteArrayOutputStream, HashMap hashMap, HashMap hashMap2, DefaultEncoder defaultEncoder) {
        this.out = byteArrayOutputStream;
        this.objectEncoders = hashMap;
        this.valueEncoders = hashMap2;
        this.fallbackEncoder = defaultEncoder;
    }

    public static int getFieldNumber(FieldDescriptor fieldDescriptor) {
        Protobuf protobuf = (Protobuf) ((Annotation) fieldDescriptor.properties.get(Protobuf.class));
        if (protobuf != null) {
            return ((ProtobufAnnotation) protobuf).tag;
        }
        throw new EncodingException("Field has no @Protobuf config");
    }

    public final void encodeNested(ObjectEncoder objectEncoder, FieldDescriptor fieldDescriptor, Object obj, boolean z) throws IOException {
        CountingOutputStream countingOutputStream = new CountingOutputStream();
        countingOutputStream.count = 0L;
        long j;
        try {
            OutputStream outputStream = this.out;
            this.out = countingOutputStream;
            try {
                objectEncoder.encode(obj, this);
            } finally {
                this.out = outputStream;
            }
            j = countingOutputStream.count;
        } catch (Throwable th) {
            try {
                countingOutputStream.close();
            } catch (Throwable th2) {
                th.addSuppressed(th2);
            }
            throw th;
        }
        countingOutputStream.close();
        if (z && j == 0) {
            return;
        }
        writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
        writeVarint64(j);
        objectEncoder.encode(obj, this);
    }

    public final void encodeValue(FieldDescriptor fieldDescriptor, Object obj, boolean z) throws IOException {
        if (obj == null) {
            return;
        }
        if (obj instanceof CharSequence) {
            CharSequence charSequence = (CharSequence) obj;
            if (z && charSequence.length() == 0) {
                return;
            }
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            byte[] bytes = charSequence.toString().getBytes(UTF_8);
            writeVarint32(bytes.length);
            this.out.write(bytes);
            return;
        }
        if (obj instanceof Collection) {
            Iterator it = ((Collection) obj).iterator();
            while (it.hasNext()) {
                encodeValue(fieldDescriptor, it.next(), false);
            }
            return;
        }
        if (obj instanceof Map) {
            for (Map.Entry entry : (Set<Map.Entry>) ((Map) obj).entrySet()) {
                encodeNested(DEFAULT_CONFIG, fieldDescriptor, (Object) entry, false);
            }
            return;
        }
        if (obj instanceof Double) {
            double dDoubleValue = ((Double) obj).doubleValue();
            if (z && dDoubleValue == 0.0d) {
                return;
            }
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 1);
            this.out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(dDoubleValue).array());
            return;
        }
        if (obj instanceof Float) {
            float fFloatValue = ((Float) obj).floatValue();
            if (z && fFloatValue == 0.0f) {
                return;
            }
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 5);
            this.out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(fFloatValue).array());
            return;
        }
        if (obj instanceof Number) {
            long jLongValue = ((Number) obj).longValue();
            if (z && jLongValue == 0) {
                return;
            }
            Protobuf protobuf = (Protobuf) ((Annotation) fieldDescriptor.properties.get(Protobuf.class));
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
            writeVarint64(jLongValue);
            return;
        }
        if (obj instanceof Boolean) {
            writeVarintField(fieldDescriptor, ((Boolean) obj).booleanValue() ? 1 : 0, z);
            return;
        }
        if (obj instanceof byte[]) {
            byte[] bArr = (byte[]) obj;
            if (z && bArr.length == 0) {
                return;
            }
            writeVarint32((getFieldNumber(fieldDescriptor) << 3) | 2);
            writeVarint32(bArr.length);
            this.out.write(bArr);
            return;
        }
        Class<?> cls = obj.getClass();
        ObjectEncoder objectEncoder = (ObjectEncoder) this.objectEncoders.get(cls);
        if (objectEncoder != null) {
            encodeNested(objectEncoder, fieldDescriptor, obj, z);
            return;
        }
        Class<?> cls2 = obj.getClass();
        ValueEncoderBase valueEncoder = (ValueEncoder) this.valueEncoders.get(cls2);
        if (valueEncoder != null) {
            ValueEncoderContext valueEncoderContext = this.valueEncoderContext;
            valueEncoderContext.nested = false;
            valueEncoderContext.fieldDescriptor = fieldDescriptor;
            valueEncoderContext.skipDefault = z;
            valueEncoder.encode(obj, valueEncoderContext);
            return;
        }
        if (obj instanceof Encodable) {
            writeVarintField(fieldDescriptor, ((Encodable) obj).getValue(), true);
        } else if (obj instanceof Enum) {
            writeVarintField(fieldDescriptor, ((Enum) obj).ordinal(), true);
        } else {
            encodeNested(this.fallbackEncoder, fieldDescriptor, obj, z);
        }
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeLong(FieldDescriptor fieldDescriptor, long j) throws IOException {
        if (j != 0) {
            Protobuf protobuf = (Protobuf) ((Annotation) fieldDescriptor.properties.get(Protobuf.class));
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
            writeVarint64(j);
        }
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeInt(FieldDescriptor fieldDescriptor, int i) throws IOException {
        writeVarintField(fieldDescriptor, i, true);
        return this;
    }

    @Override // encoders.ObjectEncoderContext
    public final ObjectEncoderContext encodeObject(FieldDescriptor fieldDescriptor, Object obj) throws IOException {
        encodeValue(fieldDescriptor, obj, true);
        return this;
    }

    public final void writeVarint32(int i) throws IOException {
        while ((i & (-128)) != 0) {
            this.out.write((i & 127) | 128);
            i >>>= 7;
        }
        this.out.write(i & 127);
    }

    public final void writeVarint64(long j) throws IOException {
        while (((-128) & j) != 0) {
            this.out.write((((int) j) & 127) | 128);
            j >>>= 7;
        }
        this.out.write(((int) j) & 127);
    }

    public final void writeVarintField(FieldDescriptor fieldDescriptor, int i, boolean z) throws IOException {
        if (z && i == 0) {
            return;
        }
        Protobuf protobuf = (Protobuf) ((Annotation) fieldDescriptor.properties.get(Protobuf.class));
        if (protobuf == null) {
            throw new EncodingException("Field has no @Protobuf config");
        }
        writeVarint32(((ProtobufAnnotation) protobuf).tag << 3);
        writeVarint32(i);
    }
}
