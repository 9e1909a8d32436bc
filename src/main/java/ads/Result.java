/*
 * Holds either a value or an exception. Check error rather than value, since new Result(null) is a
 * success that carries a null value.
 */
package ads;

public class Result<T> {
    public final T value;
    public final Exception error;

    public Result(T value) {
        this.value = value;
        this.error = null;
    }

    public static <T> Result<T> failure(Exception error) {
        return new Result<>(null, error);
    }

    private Result(T value, Exception error) {
        this.value = value;
        this.error = error;
    }
}
