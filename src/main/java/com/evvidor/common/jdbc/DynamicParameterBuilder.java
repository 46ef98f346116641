package com.evvidor.common.jdbc;

import com.evvidor.common.domain.SimpleKeyValue;
import com.evvidor.common.utils.BeanPropertyUtils;

import java.util.HashMap;
import java.util.Map;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;

/**
 * Build parameter from several object
 *
 */
public class DynamicParameterBuilder {

    /** 
     * create mapping parameter
     * @param criteriaArray
     * @return
     * @throws Exception 
     */
    public static Map<String, Object> createMappedParameter(Object[] criteriaArray) throws Exception {
        // Criteria are merged in array order into one map, so a later element overwrites a key set
        // by an earlier one.
        Map<String, Object> paramMapping = new HashMap<String, Object>();

        // A null or empty array yields an empty map, never null.
        if (criteriaArray != null && criteriaArray.length > 0) {
            for (int i = 0; i < criteriaArray.length; i++) {
                Object criteria = criteriaArray[i];
                if (criteria instanceof Map) {
                    // The cast is unchecked, so entries are copied as they are, whatever their key
                    // type.
                    paramMapping.putAll((Map<String, Object>) criteria);
                } else if (criteria instanceof SimpleKeyValue) {
                    SimpleKeyValue kv = (SimpleKeyValue) criteria;
                    // The key must be a String, or the cast throws ClassCastException.
                    paramMapping.put((String) kv.getKey(), kv.getValue());
                } else {
                    // Any other element, including a null one, goes through the camel-case bean
                    // mapping; the array form has no non-camel option.
                    paramMapping.putAll(BeanPropertyUtils.createMappedPropertyCamel(criteria));
                }
            }
            return paramMapping;
        }
        return paramMapping;
    }

    /** 
     * create mapping parameter
     * @param criteria
     * @param isCamel Create attribut name camel case or no underscore.<br>
     *                <code>true</code>, attribute name will be converted to camel case.<br>
     *                <code>false</code>, attribute will be not converted and no underscore.
     * @return
     * @throws Exception 
     */
    public static Map<String, Object> createMappedParameter(Object criteria, boolean isCamel) throws Exception {
        // A null criteria yields an empty map.
        Map<String, Object> paramMapping = new HashMap<String, Object>();
        if (criteria != null) {
            if (criteria instanceof Map) {
                paramMapping.putAll((Map<String, Object>) criteria);
            } else if (criteria instanceof SimpleKeyValue) {
                SimpleKeyValue kv = (SimpleKeyValue) criteria;
                paramMapping.put((String) kv.getKey(), kv.getValue());
            } else {
                // isCamel only affects beans; Map and SimpleKeyValue keys are kept exactly as
                // given.
                if (isCamel) {
                    paramMapping.putAll(BeanPropertyUtils.createMappedPropertyCamel(criteria));
                } else {
                    paramMapping.putAll(BeanPropertyUtils.createMappedProperty(criteria));
                }
            }
        }
        return paramMapping;
    }

    /** 
     * create MapSqlParameterSource from several object
     * @param criteriaArray
     * @return
     * @throws Exception 
     */
    public static MapSqlParameterSource createMapSqlParameterSource(Object[] criteriaArray) throws Exception {
        // Each call wraps a new map, so sources never share entries.
        return new MapSqlParameterSource(createMappedParameter(criteriaArray));
    }

    /** 
     * create MapSqlParameterSource from single object
     * @param criteria
     * @param isCamel Create attribut name camel case or no underscore.<br>
     *                <code>true</code>, attribute name will be converted to camel case.<br>
     *                <code>false</code>, attribute will be not converted and no underscore.
     * @return
     * @throws Exception 
     */
    public static MapSqlParameterSource createMapSqlParameterSource(Object criteria, boolean isCamel) throws Exception {
        return new MapSqlParameterSource(createMappedParameter(criteria, isCamel));
    }

}
