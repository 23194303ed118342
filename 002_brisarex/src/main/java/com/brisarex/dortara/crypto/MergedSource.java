/*
 * Combines several ISource instances behind one ISource. It answers list and lookup requests by
 * going through its sources in the order they were added.
 */
package com.brisarex.dortara.crypto;

import com.brisarex.dortara.crypto.interfaces.ISource;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.bouncycastle.util.Selector;

public class MergedSource<T> implements ISource<T> {

    List<ISource> sources = new ArrayList<>();

    public MergedSource(ISource... sources)
    {
        add(sources);
    }

    public void addSource(ISource source)
    {
        add(source);
    }

    /**
     * Null arrays and null entries are skipped, but duplicates are kept.
     */
    private void add(ISource... sources) {
        if (sources == null || sources.length <= 0) return;
        for (ISource source : sources) {
            if (source != null) this.sources.add(source);
        }
    }

    @Override
    public List<T> getSourceList() {
        List<T> result = new ArrayList<>();

        for (ISource source : sources) {
            result.addAll(source.getSourceList());
        }

        return result;
    }

    @Override
    public <F extends Selector<T>> Optional<T> find(F filter) {
        Optional<T> result = Optional.empty();
        for (ISource source : sources) {
            result = source.find(filter);
            if (result.isPresent())
                return result;
        }
        return result;
    }
}
