/*
 * Conversion from one value to another that, unlike DomainFunction, throws no checked exception.
 */
package io.selvedex.sdk.functional;

public interface Mapper<T, U> {
    U apply(T value);
}
