package app.payload;

/**
 * Same behaviour as {@link EmptyStringPayload}: yields the encoding of the empty string.
 */
final class EmptyStringPayloadCopy extends BytePayload {
    EmptyStringPayloadCopy(byte[] bytes) { super(bytes); }

    @Override
    protected final byte[] encodeEmptyString() {
        return StringCodec.encode("");
    }
}
