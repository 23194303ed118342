/*
 * Declares a typed source that exposes its item list and an Optional lookup driven by a
 * BouncyCastle Selector.
 */
package com.brisarex.dortara.crypto.interfaces;

import java.util.List;
import java.util.Optional;

import org.bouncycastle.util.Selector;

public interface ISource<T>
{
	public List<T> getSourceList();

	public <F extends Selector<T>> Optional<T> find( F selector );
}
