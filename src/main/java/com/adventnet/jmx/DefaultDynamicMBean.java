/*
 * Builds the MBeanInfo that describes an object as an MBean, once, in the constructor. A
 * DynamicMBean is asked for its own info. Otherwise the class chain is searched for a matching
 * interface, and readInterface sorts that interface's methods into attributes and operations by
 * their names, parameter counts and return types. The resulting info holds no constructors and no
 * notifications.
 */
package com.adventnet.jmx;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanConstructorInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.MBeanOperationInfo;
import javax.management.NotCompliantMBeanException;

/**
 * Reads an object as an MBean: a DynamicMBean gives its own MBeanInfo; a standard MBean is read
 * from the &lt;Class&gt;MBean interface that its class, or a superclass, implements.
 */
public class DefaultDynamicMBean {

    private MBeanInfo mbeanInfo = null;

    /**
     * @exception NotCompliantMBeanException The object is neither a DynamicMBean nor a standard
     * MBean.
     */
    public DefaultDynamicMBean(Object object) throws NotCompliantMBeanException {
        // Checked first, so an object that is a DynamicMBean and also implements a matching
        // interface is described by its own info.
        if (object instanceof DynamicMBean) {
            mbeanInfo = ((DynamicMBean) object).getMBeanInfo();
            return;
        }
        for (Class cl = object.getClass(); cl != null; cl = cl.getSuperclass()) {
            // Only interfaces that this class itself declares count. The chain walk lets a
            // subclass take its superclass's interface, and the info then carries the superclass's
            // name.
            Class[] interfaces = cl.getInterfaces();
            for (int i = 0; i < interfaces.length; i++) {
                // Names are compared in full, package included: the class Example$Book matches the
                // interface Example$BookMBean.
                if (interfaces[i].getName().equals(cl.getName() + "MBean")) {
                    mbeanInfo = readInterface(cl.getName(), interfaces[i]);
                    return;
                }
            }
        }
        throw new NotCompliantMBeanException(object.getClass().getName()
            + " is neither a standard MBean nor a DynamicMBean");
    }

    /**
     * Getters (getX or isX with no argument) and setters (setX with one argument) of the
     * interface are its attributes; its other methods are its operations.
     */
    private MBeanInfo readInterface(String className, Class mbeanInterface) {
        HashMap getters = new HashMap();
        HashMap setters = new HashMap();
        ArrayList operations = new ArrayList();
        Method[] methods = mbeanInterface.getMethods();
        for (int i = 0; i < methods.length; i++) {
            String name = methods[i].getName();
            int params = methods[i].getParameterTypes().length;
            Class returnType = methods[i].getReturnType();
            // A getter's name must be longer than its prefix, so a method named just get becomes
            // an operation.
            if (params == 0 && returnType != void.class && name.startsWith("get") && name.length() > 3) {
                getters.put(name.substring(3), methods[i]);
            } else if (params == 0 && returnType == boolean.class && name.startsWith("is") && name.length() > 2) {
                getters.put(name.substring(2), methods[i]);
            } else if (params == 1 && returnType == void.class && name.startsWith("set") && name.length() > 3) {
                setters.put(name.substring(3), methods[i]);
            } else {
                operations.add(new MBeanOperationInfo("Operation " + name, methods[i]));
            }
        }
        ArrayList attributes = new ArrayList();
        // Attribute names are the union of getter and setter names, so a write-only attribute is
        // listed too.
        HashMap names = new HashMap(setters);
        names.putAll(getters);
        for (Iterator it = names.keySet().iterator(); it.hasNext(); ) {
            String name = (String) it.next();
            Method getter = (Method) getters.get(name);
            Method setter = (Method) setters.get(name);
            // The getter's return type wins; a setter's parameter type is used only when there is
            // no getter.
            String type = (getter != null) ? getter.getReturnType().getName() : setter.getParameterTypes()[0].getName();
            // For Book, getTitle gives attribute Title of type java.lang.String, readable, not
            // writable and not an is-getter.
            attributes.add(new MBeanAttributeInfo(name, type, "Attribute " + name, getter != null,
                setter != null, getter != null && getter.getName().startsWith("is")));
        }
        return new MBeanInfo(className, "Standard MBean " + className,
            (MBeanAttributeInfo[]) attributes.toArray(new MBeanAttributeInfo[0]), new MBeanConstructorInfo[0],
            (MBeanOperationInfo[]) operations.toArray(new MBeanOperationInfo[0]), new MBeanNotificationInfo[0]);
    }
}
