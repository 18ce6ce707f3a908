/*
 * Holds one url mapping between a source value at an XPath position and a target value at another,
 * plus the editor data around it: select options, suggestion, ArcGIS credential paths, tooltip and
 * user actions. Only the @Expose fields are marked for JSON. Four constructors fill it: explicit
 * values, a checked source value with optional DB id, an on-demand description (which delegates to
 * the checked constructor, then derives target, suggestion and paths), or an obligate description
 * with no source at all. Equality and hashing use id, from, fromPath and toPath, while compareTo
 * looks only at order.
 */
package com.tormerel.weboffice.migration.dto.mapping;

import com.google.gson.annotations.Expose;
import com.tormerel.weboffice.migration.dto.SerializableJson;
import com.tormerel.weboffice.migration.dto.config.ArcGisServerPropertyDto;
import com.tormerel.weboffice.migration.util.StringUtil;
import com.tormerel.weboffice.migration.util.UrlMappingUtil;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.AgsCredentialMappingDescription;
import com.tormerel.weboffice.migration.util.constants.mapping.MappingRemovalDescription;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionObligate;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlMappingDescriptionOnDemand;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlTypeUmdb;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NullArgumentException;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Data transfer object representing a url mapping (can principally be mapped to XML but
 * modelled as a object instead of a simple string for special url mappings as used by ArcGIS
 * Server).
 */
public class UrlMappingDto implements SerializableJson, Comparable<UrlMappingDto>
{

    // ----------------------------------------- Member Variables
    // ---------------------------------

    // Collection with files containing this url mapping
    @Expose
    private Collection<String> fileNames = new HashSet<>(1);

    // Optional DB id
    @Expose
    private final int id;    

    // If the id was supplied with a url mapping, the key associated with it has
    // to be added as well
    // to be able to find the mapping again in the file (which is handled via
    // key value pairs)
    @Expose
    private final String idKey;

    // Plain field values
    @Expose
    private final String from;

    /**
     * Target value; set by the explicit and on-demand constructors or later through setTo, and
     * stays null after the source-only constructor.
     */
    @Expose
    private String to;

    // Field values with url normalization applied
    @Expose
    private String fromNormalized;
    
    // XPath notation of element position
    @Expose
    private final String fromPath;
    
    /**
     * XPath of the target value; for description-based mappings it is converted with
     * StringUtil.toXPathNotation.
     */
    @Expose
    private String toPath;
    
    /**
     * Set from the on-demand description or through its setter; the obligate constructor leaves it
     * null.
     */
    @Expose
    private String fromPathNormalized;
    
    /**
     * Set by both description-based constructors; the other two constructors leave it null.
     */
    @Expose
    private String toPathNormalized;
    
    // ArcGIS server username property position in configuration XML
    @Expose
    private String toPathUsername;
    
    // ArcGIS server password property position in configuration XML
    @Expose
    private String toPathPassword;
    
    /**
     * Copied from the mapping description; the explicit-value and source-only constructors leave
     * it null until setFileType.
     */
    @Expose
    private FileType fileType;

    // Tooltip
    @Expose
    private String tip;

    // Additional options for editor for toSelect field (ie. used for
    // autocompletion or autoselection)
    @Expose
    private SortedSet<String> toSelectOptions = new TreeSet<>();

    // ' to' select options for credential fields in XML
    @Expose
    private SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions = new TreeSet<>();

    // Value of currently selected credential (ie. user or password)
    @Expose
    private ArcGisServerPropertyDto toSelectedCredential;
    
    // Type which is used in UMDB
    @Expose
    private UrlTypeUmdb umdbServiceType;
    
    // Set suggestion string to be applied in editor (autocomplete)
    @Expose
    private String toSuggestion;
    
    // User has different options available which should be processed at some
    // point
    @Expose
    private Set<UserActionDto> userActions = new HashSet<>();
    
    // Flag to indicate whether this
    // url is optional (ie. this url has no corresponding entry in the mapping
    // database)
    @Expose
    private final boolean optional;

    // Only display mapping when the following service name in current file is selected
    // in service panel:
    @Expose
    private String serviceName;

    // Do not display this mapping in editor
    @Expose
    private boolean hidden;

    // Type hinting for client (property key value)
    @Expose
    private String hintKey;

    
    // -----------------------------------------------------------------------
    
    // Sorting-order
    private int order;

    // -------------------------------------------- Constructors
    // ---------------------------------------------------------------------

    /**
     * Creates a mapping from explicitly given from- and to-values and their
     * positions.
     *
     * @param from Source value.
     * @param fromPath Position of the source value.
     * @param to Target value.
     * @param toPath Position of the target value.
     * @param optional Whether this url is optional.
     */
    public UrlMappingDto(String from, String fromPath, String to, String toPath, boolean optional)
    {
        // Id 0 with a null idKey marks a mapping without DB id; fileType, tip, normalized paths
        // and credential paths stay null and order stays 0, so such mappings sort together at the
        // front of any positive order.
        this.id = 0;
        this.idKey = null;
        this.from = from;
        this.fromPath = fromPath;
        this.to = to;
        this.toPath = toPath;
        this.optional = optional;
    }

    /**
     * Creates a mapping for a source value found at the given position.
     *
     * @param id DB id and associated key used for lookup; may be <code>null</code>.
     * @param from Source value, must not be <code>null</code>.
     * @param fromPath Position of the source value, must not be blank.
     * @param optional Whether this url is optional.
     */
    public UrlMappingDto(Pair<String, Integer> id, String from, String fromPath, boolean optional)
    {
        // A null source is rejected, but an empty string passes, unlike fromPath below.
        if (from == null)
            throw new NullArgumentException("from");
        // Empty or whitespace-only paths count as missing and raise the same exception type as a
        // null one.
        if (StringUtils.isBlank(fromPath))
            throw new NullArgumentException("fromPath");
        // The pair's key is the lookup key and its value the numeric id, e.g. a pair ("svc", 42)
        // gives idKey "svc" and id 42; a null pair gives 0 and null. The pair's value must not be
        // null, since it is unboxed into the int field.
        this.id = id != null ? id.getValue() : 0;
        this.idKey = id != null ? id.getKey() : null; 
        this.from = from;
        this.fromPath = fromPath;
        this.optional = optional;
    }

    /**
     * Creates a mapping based on an on-demand mapping description; the target
     * url is preselected from the given options or, failing that, suggested.
     *
     * @param id DB id and associated key used for lookup; may be <code>null</code>.
     * @param from Raw URI.
     * @param mappingDescription Definition of mapping.
     * @param toSelectOptions Valid values of to selection.
     */
    public UrlMappingDto(Pair<String, Integer> id, String from, UrlMappingDescriptionOnDemand mappingDescription, SortedSet<String> toSelectOptions)
    {
        // Converts the description's source path to XPath notation before delegating, so
        // validation and id handling happen once in the checked constructor; a blank converted
        // path is rejected there.
        this(id, from, StringUtil.toXPathNotation(mappingDescription.getxPathFrom()), mappingDescription.isOptional());

        // The target is picked by UrlMappingUtil from the given options for this source value; the
        // result may be blank, which the next step handles.
        this.to = UrlMappingUtil.getToAutoselectionUrl(mappingDescription, from, toSelectOptions);
        // The suggestion mirrors the autoselected target when there is one; only a blank target
        // triggers a separately generated suggestion from the description and source value.
        this.toSuggestion = StringUtils.isBlank(to) ? UrlMappingUtil.getToSuggestionUrl(mappingDescription, from) : to;

        // The remaining values come straight from the description; every path is converted to
        // XPath notation so all paths on this object share one notation.
        this.fileType = mappingDescription.getFileType();
        this.toPath = StringUtil.toXPathNotation(mappingDescription.getxPathTo());
        this.toPathNormalized = StringUtil.toXPathNotation(mappingDescription.getxPathNormalizedTo());
        this.fromPathNormalized = StringUtil.toXPathNotation(mappingDescription.getxPathNormalizedFrom());
        this.tip = mappingDescription.getMsgKeyTip();
        this.order = mappingDescription.getOrder();
        this.umdbServiceType = mappingDescription.getUmdbServiceType();
        this.hidden = mappingDescription.isHidden();
        this.hintKey = mappingDescription.getHint();

        // Credential paths are filled only when the description carries an ArcGIS credential part;
        // otherwise both stay null.
        final AgsCredentialMappingDescription credDescription = mappingDescription.getAgsCredentialMappingDescription();
        if (credDescription != null)
        {
            this.toPathUsername = StringUtil.toXPathNotation(credDescription.getxPathUsernameTo());
            this.toPathPassword = StringUtil.toXPathNotation(credDescription.getxPathPasswordTo());
        }

        // A removal description becomes a DELETE action that starts inactive, so
        // isMarkedForRemoval stays false until that action is switched on.
        final MappingRemovalDescription removalDescription = mappingDescription.getMappingRemovalDescription();
        if (removalDescription != null)
        {
            this.userActions.add(new UserActionDto(removalDescription));
        }
    }

    /**
     * Construct (initial) mapping based on definition of an obligated value.
     *
     * @param mappingDescription Definition of mapping.
     */
    public UrlMappingDto(UrlMappingDescriptionObligate mappingDescription)
    {
        // Without a source, from and fromPath are null, so equality rests on id 0 and toPath
        // alone: two obligate mappings with the same toPath are equal. umdbServiceType, hidden,
        // hintKey and toSuggestion stay unset here.
        this.id = 0;
        this.idKey = null;
        this.from = null;
        this.fromPath = null;

        this.fileType = mappingDescription.getFileType();
        this.toPath = StringUtil.toXPathNotation(mappingDescription.getxPathTo());
        this.toPathNormalized = StringUtil.toXPathNotation(mappingDescription.getxPathNormalizedTo());
        this.order = mappingDescription.getOrder();
        this.tip = mappingDescription.getMsgKeyTip();
        this.optional = false;

        if (mappingDescription.getAgsCredentialMappingDescription() != null)
        {
            this.toPathUsername = StringUtil.toXPathNotation(mappingDescription.getAgsCredentialMappingDescription().getxPathUsernameTo());
            this.toPathPassword = StringUtil.toXPathNotation(mappingDescription.getAgsCredentialMappingDescription().getxPathPasswordTo());
        }
    }

    // ---------------------------------------------- Getters / Setters
    // ------------------------------------------------------------------

    public int getId()
    {
        return id;
    }
    
    /**
     * Null unless the checked constructor received an id pair.
     */
    public String getIdKey()
    {
        return idKey;
    }
    
    public String getFrom()
    {
        return from;
    }

    public String getFromPath()
    {
        return fromPath;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public void setFromNormalized(String fromNormalized)
    {
        this.fromNormalized = fromNormalized;
    }

    public String getFromNormalized()
    {
        return fromNormalized;
    }

    public void setToPath(String toPath)
    {
        this.toPath = toPath;
    }

    public String getToPath()
    {
        return toPath;
    }

    public void setFromPathNormalized(String fromPathNormalized)
    {
        this.fromPathNormalized = fromPathNormalized;
    }

    public void setToPathNormalized(String toPathNormalized)
    {
        this.toPathNormalized = toPathNormalized;
    }

    public String getFromPathNormalized()
    {
        return fromPathNormalized;
    }

    public String getToPathNormalized()
    {
        return toPathNormalized;
    }

    public void setFileType(FileType fileType)
    {
        this.fileType = fileType;
    }

    public FileType getFileType()
    {
        return fileType;
    }

    public void addFileName(String fileName)
    {
        // Null names are skipped; since fileNames is a HashSet, a file added twice is kept once.
        CollectionUtils.addIgnoreNull(fileNames, fileName);
    }

    public void addFileNames(Collection<String> names)
    {
        // The collection itself must not be null because its iterator is taken directly;
        // duplicates collapse in the set.
        CollectionUtils.addAll(this.fileNames, names.iterator());
    }

    public Collection<String> getFileNames()
    {
        // Returns the held collection itself, so changes by the caller change this mapping.
        return fileNames;
    }

    public void setTip(String tipMsgKey)
    {
        this.tip = tipMsgKey;
    }

    public String getTip()
    {
        return tip;
    }

    public int getOrder()
    {
        return order;
    }

    public void setUmdbServiceType(UrlTypeUmdb umdbServiceType)
    {
        this.umdbServiceType = umdbServiceType;
    }

    public UrlTypeUmdb getUmdbServiceType()
    {
        return umdbServiceType;
    }

    public void setToSelectOptions(SortedSet<String> toSelectOptions)
    {
        // A null argument first empties the set held so far and then stores null, so
        // getToSelectOptions returns null afterwards; a non-null set is stored as given, not
        // copied.
        if (toSelectOptions == null)
        {
            this.toSelectOptions.clear();
        }
        this.toSelectOptions = toSelectOptions;
    }

    public SortedSet<String> getToSelectOptions()
    {
        return this.toSelectOptions;
    }

    public void setToSelectCredentialOptions(SortedSet<ArcGisServerPropertyDto> toSelectCredentialOptions)
    {
        // Same handling as setToSelectOptions: null empties the previous set, then the field
        // itself becomes null.
        if (toSelectCredentialOptions == null)
        {
            this.toSelectCredentialOptions.clear();
        }
        this.toSelectCredentialOptions = toSelectCredentialOptions;
    }

    public void setToSuggestion(String delimiterString, String serviceSubfolder)
    {
        // Overwrites any earlier suggestion, including one chosen in the on-demand constructor,
        // with a REST url string built from the two arguments and a null third argument.
        this.toSuggestion = UrlMappingUtil.toRestUrlString(delimiterString, serviceSubfolder, null);
    }

    public ArcGisServerPropertyDto getToSelectedCredential()
    {
        return toSelectedCredential;
    }

    public void setToSelectedCredential(ArcGisServerPropertyDto toSelectedCredential)
    {
        this.toSelectedCredential = toSelectedCredential;
    }

    public void setToPathUsername(String toPathUsername)
    {
        this.toPathUsername = toPathUsername;
    }

    public String getToPathUsername()
    {
        return this.toPathUsername;
    }

    public void setToPathPassword(String toPathPassword)
    {
        this.toPathPassword = toPathPassword;
    }

    public String getToPathPassword()
    {
        return this.toPathPassword;
    }

    public void addUserActions(Collection<UserActionDto> actions)
    {
        // Null or empty input is ignored. Because UserActionDto equality uses only the type, an
        // action whose type is already held is not added and the held one stays.
        if (CollectionUtils.isNotEmpty(actions))
        {
            CollectionUtils.addAll(userActions, actions.iterator());
        }
    }

    public boolean isMarkedForRemoval()
    {
        // False when there is no DELETE action; otherwise the result is that action's active flag,
        // which only setActive changes.
        UserActionDto deleteAction = getUserAction(UserActionType.DELETE);
        return deleteAction != null ? deleteAction.isActive() : false;
    }

    public boolean isOptional()
    {
        return this.optional;
    }

    public void setServiceName(String serviceName)
    {
        this.serviceName = serviceName;
    }

    // -------------------------------------------- Additional Methods
    // ----------------------------------------------------------------

    public UserActionDto getUserAction(UserActionType userActionType)
    {
        // Linear search over the set; since actions are equal by type alone, the set holds at most
        // one per type, so the first match is the only one.
        for (UserActionDto dto : userActions)
        {
            if (dto.getUserActionType() == userActionType)
            {
                return dto;
            }
        }
        return null;
    }

    @Override
    public int compareTo(UrlMappingDto o)
    {
        // A null argument sorts before every mapping.
        if (o == null)
            return 1;

        // Ascending by order, e.g. order 2 against order 5 gives -1. Equal orders give 0 even when
        // the other fields differ.
        if (this.order < o.order)
        {
            return -1;
        }
        else
        if (this.order > o.order)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // Exact class comparison, so an instance of a subclass never equals an instance of this
        // class.
        if (obj.getClass() != getClass())
        {
            return false;
        }

        UrlMappingDto other = (UrlMappingDto) obj;

        // to, fileNames, normalized paths, options and user actions are ignored, so changing them
        // never changes equality or hash membership.
        return new EqualsBuilder()
            .append(id, other.id)
            .append(from, other.from)
            .append(fromPath, other.fromPath)
            .append(toPath, other.toPath)
            .isEquals();
    }

    // -------------------------------------------- Overridden Methods
    // -----------------------------------------------------------------

    @Override
    public int hashCode()
    {
        // Uses exactly the four fields compared in equals, so equal mappings always share a hash
        // code.
        return new HashCodeBuilder(17, 37).append(id).append(from).append(fromPath).append(toPath).toHashCode();
    }

    @Override
    public String toString()
    {
        // Lists the fields in multi-line style, except tip and optional, which are not included.
        final ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.MULTI_LINE_STYLE);
        tsb.append("fileType", fileType);
        tsb.append("fileNames", fileNames);
        tsb.append("id", id);
        tsb.append("idKey", idKey);
        tsb.append("from", from);
        tsb.append("fromNormalized", fromNormalized);
        tsb.append("fromPath", fromPath);
        tsb.append("fromPathNormalized", fromPathNormalized);
        tsb.append("to", to);
        tsb.append("toPath", toPath);
        tsb.append("toPathNormalized", toPathNormalized);
        tsb.append("toPathUsername", toPathUsername);
        tsb.append("toPathPassword", toPathPassword);
        tsb.append("toSelectOptions", toSelectOptions);
        tsb.append("toSelectCredentialOptions", toSelectCredentialOptions);
        tsb.append("toSelectedCredential", toSelectedCredential);
        tsb.append("toSuggestion", toSuggestion);
        tsb.append("umdbServiceType", umdbServiceType);
        // order is the one field listed here that carries no @Expose.
        tsb.append("order", order);
        tsb.append("serviceName", serviceName);
        tsb.append("userActions", userActions);
        tsb.append("hidden", hidden);
        tsb.append("hintKey", hintKey);
        return tsb.toString();
    }

}
