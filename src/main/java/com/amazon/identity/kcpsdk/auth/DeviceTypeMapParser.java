/*
 * Reads an XML element whose child elements each carry a deviceType attribute, and builds a map
 * from each device type to its own map of value names and texts. A value element with a
 * refDeviceType attribute is not read directly. It is queued, and after all device types are
 * collected, it takes the same-named value from the referenced device type. Deferring the copy
 * lets a reference point to a device type that appears later in the document.
 */
package com.amazon.identity.kcpsdk.auth;

import com.amazon.identity.kcpsdk.common.ErrorCodeMatcher;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class DeviceTypeMapParser {
    public static Map<String, Map<String, String>> parseDeviceTypeMap(Element element) {
        HashMap deviceTypeMap = new HashMap();
        LinkedList pendingReferences = new LinkedList();
        if (element != null) {
            NodeList childNodes = element.getChildNodes();

            int i;
            for(i = 0; i < childNodes.getLength(); ++i) {
                Node node = childNodes.item(i);
                // Node type 1 is an element node, so text, comment and other nodes are skipped.
                if (node.getNodeType() == 1) {
                    Element deviceElement = (Element)node;
                    // A child element without a deviceType attribute is ignored, along with
                    // everything inside it.
                    if (deviceElement.hasAttribute("deviceType")) {
                        String deviceType = deviceElement.getAttribute("deviceType");
                        Object values;
                        // Repeated elements with the same deviceType merge into one map, and a
                        // later value with the same name overwrites an earlier one.
                        if (!deviceTypeMap.containsKey(deviceType)) {
                            values = new HashMap();
                            deviceTypeMap.put(deviceType, values);
                        } else {
                            values = (Map)deviceTypeMap.get(deviceType);
                        }

                        NodeList valueNodes = node.getChildNodes();

                        for(int j = 0; j < valueNodes.getLength(); ++j) {
                            Node valueNode = valueNodes.item(j);
                            if (valueNode.getNodeType() == 1) {
                                Element valueElement = (Element)valueNode;
                                if (valueElement.hasAttribute("refDeviceType")) {
                                    String refDeviceType = valueElement.getAttribute("refDeviceType");
                                    pendingReferences.add(new PendingReference(deviceType, valueNode.getNodeName(), refDeviceType));
                                } else {
                                    String value = ErrorCodeMatcher.getElementText((Element)valueNode);
                                    ((Map)values).put(valueNode.getNodeName(), value);
                                }
                            }
                        }
                    }
                }
            }

            // Copy each referenced value from the device type it points to.
            PendingReference reference;
            // References are resolved in queue order in a single pass. If the referenced value is
            // itself a reference not yet resolved, whatever it holds at that moment is copied, and
            // a name the referenced type lacks copies null.
            for(Iterator iterator = pendingReferences.iterator(); iterator.hasNext(); ((Map)deviceTypeMap.get(reference.deviceType)).put(reference.name, ((Map)deviceTypeMap.get(reference.refDeviceType)).get(reference.name))) {
                reference = (PendingReference)iterator.next();
            }
        }

        return deviceTypeMap;
    }

    /**
     * One deferred copy: set entry name of deviceType to entry name of refDeviceType.
     */
    static final class PendingReference {
        final String deviceType;
        final String name;
        final String refDeviceType;

        public PendingReference(String deviceType, String name, String refDeviceType) {
            this.deviceType = deviceType;
            this.name = name;
            this.refDeviceType = refDeviceType;
        }
    }
}
