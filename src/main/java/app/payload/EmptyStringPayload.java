package app.payload;

/**
 * Payload that always yields the encoding of the empty string.
 */
final class EmptyStringPayload extends BytePayload {
    EmptyStringPayload(byte[] bytes) { super(bytes); }

    @Override
    protected final byte[] encodeEmptyString() {
        return StringCodec.encode("");
    }
}
