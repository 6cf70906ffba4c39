/*
 * Converts between JSON text, Rhino JavaScript values and plain Java maps and arrays through one
 * shared instance. Text is parsed by Rhino's JsonParser inside a freshly entered Context. unwrap
 * and mapFromNative then call each other to turn nested native objects into LinkedHashMaps, Object
 * arrays, Integers and Strings. wrap goes the other way, and text output uses one of two flexjson
 * serializers.
 */
package com.tallarix.common.util.json;

import flexjson.JSONSerializer;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Wrapper;
import org.mozilla.javascript.json.JsonParser;

public class JsonParserUtils {
    private static JsonParserUtils single = new JsonParserUtils();

    public static JsonParserUtils getDefault() {
        return single;
    }
    
    private JSONSerializer serializerCompact;
    
    private JSONSerializer serializerPretty;
    
    /**
     * Both serializers get the same exclusion paths and differ only in pretty printing, so an
     * exclusion added to one must go into the other or the two outputs would carry different
     * fields.
     */
    protected JsonParserUtils() {
        serializerCompact = new JSONSerializer();
        serializerCompact.prettyPrint(false);                
        serializerCompact.exclude("modifiedBy.*");
        serializerCompact.exclude("createdBy.*");
        serializerCompact.exclude("*.class");
        serializerCompact.exclude("*.proxyClass");
        serializerCompact.exclude("*.declaringClass");
        serializerCompact.exclude("descriptor.contributor");
        serializerPretty = new JSONSerializer();
        serializerPretty.prettyPrint(true);                
        serializerPretty.exclude("modifiedBy.*");
        serializerPretty.exclude("createdBy.*");
        serializerPretty.exclude("*.class");
        serializerPretty.exclude("*.proxyClass");
        serializerPretty.exclude("*.declaringClass");
        serializerPretty.exclude("descriptor.contributor");
    }
 
    /**
     * Values of no listed type, including null and Integer, come back unchanged.
     */
    public Object unwrap(Object val) {
        if (val instanceof Function) {
        	return val;
        }
        if (val instanceof NativeObject) {
        	val = mapFromNative((NativeObject) val);
        } else if (val instanceof NativeArray) {
        	// The array is copied into an Object[] and each element is unwrapped, so nested
        	// objects become maps.
        	Object [] objs  = ((NativeArray) val).toArray();
        	for (int i=0; i < objs.length; ++i) {
        		objs[i] = unwrap(objs[i]);
        	}
        	val = objs;
        } else if (val instanceof Wrapper) {
        	val = ((Wrapper) val).unwrap();
        } else if ((val instanceof Double) || (val instanceof Float)) {
            // Whole-valued floating numbers become Integer: 3.0 gives 3, while 3.5 stays Double.
            // 1e10 also stays Double, because intValue clamps it to 2147483647 and the comparison
            // fails.
            if ( ((Number)val).doubleValue() == ((Number)val).intValue() ) {
            	return ((Number)val).intValue();
            }
        } else if (val instanceof CharSequence) {
        	return val.toString();
        }
        return val;
    }
 
    /**
     * Needs a Rhino Context entered on the calling thread, because the Map branch builds objects
     * with Context.getCurrentContext(); jsonToMap and parseJSON exit theirs before returning.
     */
    public Object wrap(Object val, Scriptable scope) {
        // These typed-array branches copy elements unchanged and must stay ahead of the Object[]
        // branch, since such arrays are also Object[] and would otherwise be wrapped element by
        // element.
        if (val instanceof String[]) {
            String [] values = (String[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, values[i]);
            }
            return na;
        } else if (val instanceof Number[]) {
            Number [] values = (Number[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, values[i]);
            }
            return na;
        } else
        if (val instanceof Integer[]) {
            Integer [] values = (Integer[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, values[i]);
            }
            return na;
        } else if (val instanceof Float[]) {
            Float [] values = (Float[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, values[i]);
            }
            return na;
        } else if (val instanceof Byte[]) {
            Byte [] values = (Byte[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, values[i]);
            }
            return na;
        } else if (val instanceof Map[]) {
            Map<?,?> [] values = (Map<?,?>[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, wrap(values[i], scope));
            }
            return na;
        } else if (val instanceof Object[]) {
            Object [] values = (Object[]) val;
            NativeArray na = new NativeArray(values.length);
            for (int i =0; i < values.length; ++i) {
            	na.put(i, na, wrap(values[i], scope));
            }
            return na;
        }  else if (val instanceof Map<?,?>) {
            Map<?,?> value = (Map<?,?>) val;
            Scriptable ret = ScriptRuntime.newObjectLiteral(new Object[0], new Object[0], new int[0], Context.getCurrentContext(), scope);
            for (Map.Entry<?, ?> entry : value.entrySet()) {
            	// Keys come from toString, so a null key throws NullPointerException; each value
            	// is wrapped with the new object as its scope.
            	ret.put(entry.getKey().toString(), ret, wrap(entry.getValue(), ret));
            }
            return ret;
        }        
        return val;
    }
 
    /**
     * A LinkedHashMap keeps the property order Rhino reports, and toString turns non-string ids
     * into keys.
     */
    public Map<String, Object>  mapFromNative(NativeObject no) {
        Map<String, Object> retMap = new LinkedHashMap<>();
       for (Object id : no.getIds()) {
           retMap.put(id.toString(), unwrap(no.get(id)));
       }        
       return retMap;
    }

    /**
     * Returns null when the text fails to parse or its top-level value is not an object, such as
     * "[1,2]" or "5"; HttpUtils.handlePostResponse then keeps its own empty map.
     */
    public Map<String, Object> jsonToMap(String str)  {
        AtomicReference<Map<String, Object>> ref = new AtomicReference<>();
        Context cx = Context.enter();
        // Turns off wrapping of Java strings, numbers and booleans as Java objects for this
        // context.
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        try {            
            JsonParser json = new JsonParser(cx, new ScriptableObject() {
				private static final long serialVersionUID = 988078380626489009L;

			public String getClassName() {
                return null;
            }});
            try {
				Object jsonObject = json.parseValue(str);
	            if (jsonObject instanceof NativeObject) {
	            	ref.set(mapFromNative((NativeObject) jsonObject));
	            }
			} catch (org.mozilla.javascript.json.JsonParser.ParseException e) {
            	// Parse errors are printed with the input text and swallowed, which leaves the
            	// reference empty.
            	System.err.println(e.getMessage() + " in " + str);
            	e.printStackTrace();
			}
         } finally {
            // Every enter needs a matching exit on the same thread, including when parsing throws
            // an unchecked exception.
            Context.exit();
         }
        return ref.get();
    }
    
    public String serializeJSON(Object obj) {
        return serializeJSON(obj, false);
    }
    
    public String serializeJSON(Object obj, boolean pretty) {
    	if (pretty) {
    		return serializerPretty.deepSerialize(obj);
    	}
        return serializerCompact.deepSerialize(obj);
    }


    /**
     * Unlike jsonToMap, returns any JSON value after unwrap and lets ParseException reach the
     * caller; "[1, 2.5]" yields an Object[] holding 1 and 2.5.
     */
    public Object parseJSON(String jsonStr) throws org.mozilla.javascript.json.JsonParser.ParseException {
        Context cx = Context.enter();
        cx.getWrapFactory().setJavaPrimitiveWrap(false);
        try {            
            JsonParser json = new JsonParser(cx, new ScriptableObject() {
				private static final long serialVersionUID = 988078380626489009L;

			public String getClassName() {
                return null;
            }});
            return unwrap(json.parseValue(jsonStr));
         }finally {
        	 Context.exit();
         }
    }

}
