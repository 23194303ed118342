/*
 * Times a Callable and logs how many milliseconds it took, whether it succeeds or fails. The
 * decorator's call stores any Exception in an Optional and returns null instead of throwing. The
 * static runMeasured helpers read getException after the call and rethrow what it holds. The
 * unchecked variants log that exception and wrap it in a RuntimeException, and the Runnable
 * overloads adapt their task to a Callable<Void>.
 */
package com.brisarex.dortara.webclient.utils;

import com.google.common.base.Stopwatch;

import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class MeasuredCallableDecorator<T> implements Callable<T> {
    private static final XLogger log = XLoggerFactory.getXLogger(MeasuredCallableDecorator.class);
    private final Callable<T> callable;
    private final String processName;
    /**
     * Set by call when the wrapped callable throws; stays empty on success.
     */
    private Optional<Exception> exception = Optional.empty();

    public MeasuredCallableDecorator(Callable<T> callable, String processName) {
        this.callable = callable;
        this.processName = processName;
    }

    @Override
    public final T call() throws Exception {
        Stopwatch s = Stopwatch.createStarted();

        Object result;
        try {
            result = this.callable.call();
        } catch (Exception ex) {
            // the exception is kept and rethrown by the caller via getException()
            this.exception = Optional.of(ex);
            result = null;
            // A failure returns null, so anyone using the decorator directly must check
            // getException to tell it from a real null result.
            return (T) result;
        } finally {
            // Runs after success, after a caught Exception and after an uncaught Error, so every
            // run gets timed and logged.
            s.stop();
            log.info("TIMES - {}: {} milisekund.", this.processName, s.elapsed(TimeUnit.MILLISECONDS));
        }

        return (T) result;
    }

    public Optional<Exception> getException() {
        return this.exception;
    }

    public static <T> T runMeasured(Callable<T> f, String name) throws Exception {
        MeasuredCallableDecorator<T> mc = new MeasuredCallableDecorator<>(f, name);

        Object result;
        try {
            result = mc.call();
        } finally {
            // Rethrows the original exception unwrapped, after the timing line has been logged.
            if (mc.getException().isPresent()) {
                throw mc.getException().get();
            }

        }

        return (T) result;
    }

    public static <T> T runMeasuredUnchecked(Callable<T> f, String name) {
        T result;
        try {
            result = runMeasured(f, name);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            // The original exception is kept as the cause of the RuntimeException.
            throw new RuntimeException(ex);
        }

        return result;
    }

    public static void runMeasured(Runnable f, String name) throws Exception {
        Callable<Void> c = () -> {
            f.run();
            return null;
        };
        runMeasured(c, name);
    }

    public static void runMeasuredUnchecked(Runnable f, String name) {
        Callable<Void> c = () -> {
            f.run();
            return null;
        };
        runMeasuredUnchecked(c, name);
    }
}
