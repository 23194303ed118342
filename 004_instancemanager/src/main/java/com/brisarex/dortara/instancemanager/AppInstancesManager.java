/*
 * Keeps a main application instance and an application id in static fields set by configure, and a
 * lazily created singleton holding a set of arbitrary objects. configure must run before the first
 * getManagerInstance call, or the constructor throws UnsupportedOperationException. Objects are
 * added and removed, and looked up by exact runtime class name.
 */
package com.brisarex.dortara.instancemanager;

import com.google.common.base.Optional;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class AppInstancesManager {

	private static AbstractAppInstance mainApplicationInstance;
	/**
	 * Left package-visible so SubProcessInstance can build its own instance id from it.
	 */
	static String applicationId;

	public static void configure(String applicationId, AbstractAppInstance mainApplicationInstance) {
		AppInstancesManager.mainApplicationInstance = mainApplicationInstance;
		AppInstancesManager.applicationId = applicationId;
	}

	private static AppInstancesManager singletonInstance = null;

	public static AppInstancesManager getManagerInstance() {
		if (singletonInstance == null) {
			singletonInstance = new AppInstancesManager();
		}
		return singletonInstance;
	}

	/**
	 * A HashSet stores equal objects once and iterates in hash order, not insertion order.
	 */
	private final Set<Object> objectsInstances;

	private AppInstancesManager() {
		if (mainApplicationInstance == null) {
			throw new UnsupportedOperationException(
					"Je potrebné zavolať najprv metódu AppInstancesManager.configure().");
		}
		objectsInstances = new HashSet<>();
	}

	public AbstractAppInstance getMainAppInstance() {
		return mainApplicationInstance;
	}

	public void removeObject(final Object c) {
		objectsInstances.remove(c);
	}

	@SuppressWarnings("unchecked")
	public <T> Optional<T> getFirstObject(final Class<T> c) {
		for (final Object inst : objectsInstances) {
			// Compares class names exactly, so a subclass instance of c never matches; with
			// several matches the one returned depends on set order.
			if (c.getName().equals(inst.getClass().getName())) {
				return Optional.of((T) inst);
			}
		}
		return Optional.absent();
	}

	/**
	 * Vykonaj danu metodu nad vsetkymi instanciami daneho typu
	 * 
	 * @param c
	 * @param f
	 */
	@SuppressWarnings("unchecked")
	public <T> void doForAllObjects(final Class<T> c, final Consumer<T> f) {
		// Copying the matches first lets f add or remove objects without disturbing this loop.
		final ImmutableList<T> instancesSubset = FluentIterable.from(objectsInstances)
		// filter
				.filter(t -> c.getName().equals(t.getClass().getName()))
				.<T> transform(f1 -> ((T) f1)).toList(); // toList - potrebný

		// inac sa bude nad tym iba vykonavat „lenivo“
		for (final T x : instancesSubset) {
			f.accept(x);
		}
	}

	public void addObject(final Object c) {
		objectsInstances.add(c);
	}

}
