/*
 * Base class for class-based constants: each instance holds an id, a name and a display label, and
 * registers itself under its concrete class and id so that subclasses can look instances up by id.
 */
package app.enums;

import java.util.HashMap;
import java.util.Map;

abstract class KeyedConstant {
    
    private static final Map<Class, Map<Integer, KeyedConstant>> instancesByClass = new HashMap<>();

    private final Integer id;
    private final String name;
    private final String label;

    protected KeyedConstant(Integer id, String name, String label) {
        this.id = id;
        this.name = name;
        this.label = label;
        Class clazz = this.getClass();
        if (instancesByClass.get(clazz) == null) {
            instancesByClass.put(clazz, new HashMap<Integer, KeyedConstant>());
        }
        instancesByClass.get(clazz).put(id, this);
    }

    protected KeyedConstant(Integer id, String name) {
        this(id, name, name);
    }

    static KeyedConstant lookup(Class type, Integer id) {
        // Returns null for an unknown id, and throws NullPointerException if no instance of that
        // class has been built yet.
        return instancesByClass.get(type).get(id);
    }

    @Override
    public String toString() {
        return label;
    }

    public Integer getId2() {
        return id;
    }
}
