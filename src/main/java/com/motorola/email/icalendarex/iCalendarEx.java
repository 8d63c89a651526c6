package com.motorola.email.icalendarex;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A small iCalendar (RFC 5545) reader and writer: components holding properties and
 * sub-components, properties holding parameters and a value. Values are kept as written.
 */
public class iCalendarEx {

    public static class Component {
        private final String mName;
        private final ArrayList<Property> mProperties = new ArrayList<Property>();
        private final ArrayList<Component> mChildren = new ArrayList<Component>();

        public Component(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }

        public void addChild(Component child) {
            mChildren.add(child);
        }

        public void removeChild(Component child) {
            mChildren.remove(child);
        }

        public List<Component> getComponents() {
            return mChildren;
        }

        public void addProperty(Property property) {
            mProperties.add(property);
        }

        public void removeProperty(Property property) {
            mProperties.remove(property);
        }

        /** Returns the properties of that name in their order, or null when there is none. */
        public List<Property> getProperties(String name) {
            ArrayList<Property> found = null;
            for (Property property : mProperties) {
                if (property.mName.equalsIgnoreCase(name)) {
                    if (found == null) {
                        found = new ArrayList<Property>();
                    }
                    found.add(property);
                }
            }
            return found;
        }

        public Property getFirstProperty(String name) {
            List<Property> found = getProperties(name);
            return (found == null) ? null : found.get(0);
        }

        private void toString(StringBuilder sb) {
            sb.append("BEGIN:").append(mName).append("\r\n");
            for (Property property : mProperties) {
                property.toString(sb);
            }
            for (Component child : mChildren) {
                child.toString(sb);
            }
            sb.append("END:").append(mName).append("\r\n");
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            toString(sb);
            return sb.toString();
        }
    }

    public static class Property {
        private final String mName;
        private final ArrayList<Parameter> mParameters = new ArrayList<Parameter>();
        private String mValue;

        public Property(String name) {
            mName = name;
        }

        public Property(String name, String value) {
            mName = name;
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }

        public void setValue(String value) {
            mValue = value;
        }

        public void addParameter(Parameter parameter) {
            mParameters.add(parameter);
        }

        public Parameter getFirstParameter(String name) {
            for (Parameter parameter : mParameters) {
                if (parameter.name.equalsIgnoreCase(name)) {
                    return parameter;
                }
            }
            return null;
        }

        private void toString(StringBuilder sb) {
            sb.append(mName);
            for (Parameter parameter : mParameters) {
                sb.append(';').append(parameter.name).append('=');
                if (parameter.value.matches(".*[:;,].*")) {
                    sb.append('"').append(parameter.value).append('"');
                } else {
                    sb.append(parameter.value);
                }
            }
            sb.append(':').append(mValue == null ? "" : mValue).append("\r\n");
        }
    }

    public static class Parameter {
        public String name;
        public String value;

        public Parameter(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }

    /**
     * Reads iCalendar text (folded lines allowed) into its VCALENDAR component.
     * Throws IllegalArgumentException when the text is not a well-formed calendar.
     */
    public static Component parseCalendar(String text) {
        String unfolded = text.replaceAll("\r?\n[ \t]", "");
        LinkedList<Component> open = new LinkedList<Component>();
        Component calendar = null;

        for (String line : unfolded.split("\r?\n")) {
            if (line.length() == 0) {
                continue;
            }
            Property property = parseLine(line);
            if (property.mName.equalsIgnoreCase("BEGIN")) {
                Component component = new Component(property.mValue.toUpperCase());
                if (open.isEmpty()) {
                    if (calendar != null) {
                        throw new IllegalArgumentException("more than one calendar");
                    }
                    calendar = component;
                } else {
                    open.getLast().addChild(component);
                }
                open.addLast(component);
            } else if (property.mName.equalsIgnoreCase("END")) {
                if (open.isEmpty() || !open.getLast().mName.equalsIgnoreCase(property.mValue)) {
                    throw new IllegalArgumentException("unexpected END:" + property.mValue);
                }
                open.removeLast();
            } else {
                if (open.isEmpty()) {
                    throw new IllegalArgumentException("property outside a component: " + line);
                }
                open.getLast().addProperty(property);
            }
        }

        if (calendar == null || !open.isEmpty() || !calendar.mName.equals("VCALENDAR")) {
            throw new IllegalArgumentException("not a complete VCALENDAR");
        }
        return calendar;
    }

    // NAME *(";" PARAM "=" VALUE *("," VALUE)) ":" VALUE, where parameter values may be quoted
    private static Property parseLine(String line) {
        int i = 0;
        int len = line.length();
        while (i < len && line.charAt(i) != ';' && line.charAt(i) != ':') {
            i++;
        }
        if (i == 0 || i == len) {
            throw new IllegalArgumentException("bad line: " + line);
        }
        Property property = new Property(line.substring(0, i).toUpperCase());

        while (line.charAt(i) == ';') {
            int eq = line.indexOf('=', i);
            if (eq < 0) {
                throw new IllegalArgumentException("bad parameter: " + line);
            }
            String name = line.substring(i + 1, eq).toUpperCase();
            StringBuilder value = new StringBuilder();
            boolean quoted = false;
            for (i = eq + 1; i < len; i++) {
                char c = line.charAt(i);
                if (c == '"') {
                    quoted = !quoted;
                } else if (!quoted && (c == ';' || c == ':')) {
                    break;
                } else {
                    value.append(c);
                }
            }
            if (i == len) {
                throw new IllegalArgumentException("no value: " + line);
            }
            property.addParameter(new Parameter(name, value.toString()));
        }

        property.mValue = line.substring(i + 1);
        return property;
    }
}
