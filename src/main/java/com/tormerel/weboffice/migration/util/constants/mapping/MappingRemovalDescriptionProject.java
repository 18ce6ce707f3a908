/*
 * Removal rules for project files: the one constant names the ID attribute of the element to drop
 * and two places whose ref_mapservice attribute refers to that ID, under REPMODELS and under
 * TOC_CONFIG.
 */
package com.tormerel.weboffice.migration.util.constants.mapping;

import java.util.Collection;
import java.util.HashSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * (Transitive) deletion of XML-references for service removal in project
 */
public enum MappingRemovalDescriptionProject implements MappingRemovalDescription
{
    REMOVAL_AGS_SOAP_MAPSERVICE (
            "id_mapservice", //attribute id to remove
            Pair.of("/SYNXML/WEBGIS/LAYERCONFIG/REPMODELS/REPMODEL/MAPSERVICE_REFERENCE", "ref_mapservice"), //references "id_mapservice"
            Pair.of("/SYNXML/WEBGIS/LAYERCONFIG/TOC_CONFIG/MAPSERVICE_REFERENCE", "ref_mapservice")); //references "id_mapservice"
    
    private final String attributeNameId;
    /**
     * A HashSet drops duplicate pairs, since Pair compares by value, and keeps no order, so the
     * order of constructor arguments is lost.
     */
    private final Collection<Pair<String, String>> xPathRefColl = new HashSet<>();
    
    private MappingRemovalDescriptionProject(String attributeNameId,
                                             Pair<String, String>... xPathRefColl
    ) {
        this.attributeNameId = attributeNameId;
        CollectionUtils.addAll(this.xPathRefColl, xPathRefColl);
    }

    @Override
    public String getAttributeNameId()
    {
        return attributeNameId;
    }
    
    @Override
    public Collection<Pair<String, String>> getxPathRefColl()
    {
        return xPathRefColl;
    }
}
