// Stand-in for ProjectE's HiddenBigFractionArithmetic: exact fractions, where a negative value marks a free item.
package moze_intel.projecte.emc.arithmetic;

import moze_intel.projecte.api.mapper.arithmetic.*;
import org.apache.commons.math3.fraction.*;

public class HiddenBigFractionArithmetic implements IValueArithmetic<BigFraction> {
    public BigFraction add(BigFraction left, BigFraction right) { return left.add(right); }
    public BigFraction mul(long multiplier, BigFraction value) { return value.multiply(multiplier); }
    public BigFraction div(BigFraction value, long divisor) { return value.divide(divisor); }
    public boolean isZero(BigFraction value) { return value.compareTo(BigFraction.ZERO) == 0; }
    public boolean isFree(BigFraction value) { return isLessThanZero(value); }
    public boolean isLessThanZero(BigFraction value) { return value.compareTo(BigFraction.ZERO) < 0; }
}
