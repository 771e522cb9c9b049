// Stand-in for ProjectE's IValueArithmetic.
package moze_intel.projecte.api.mapper.arithmetic;

public interface IValueArithmetic<T> {
    T add(T left, T right);
    T mul(long multiplier, T value);
    T div(T value, long divisor);
    boolean isZero(T value);
    boolean isFree(T value);
    boolean isLessThanZero(T value);
}
