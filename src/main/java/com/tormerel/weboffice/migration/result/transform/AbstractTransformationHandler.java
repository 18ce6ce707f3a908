/*
 * Runs a per-file XML migration pipeline shared by the concrete handlers, which supply the XSLT,
 * the source and result files, the URL and tool transformers and the post-processing through the
 * abstract hooks. transform applies the XSLT from the source to a new result file, maps URLs, adds
 * tool configurations while the status is still OK, prepends a generated comment, post-processes
 * and pretty-prints, then marks the dto OK or NOK and logs the outcome. Per-file URL counts from
 * the URL step are gathered in transformationMap, which initTransformationMap must reset before
 * each batch. getTransformationResultMessages later turns those counts into one grouped message
 * per URL type.
 */
package com.tormerel.weboffice.migration.result.transform;

import com.tormerel.commons.util.DateTimeUtil;
import com.tormerel.weboffice.migration.ApplicationManager;
import com.tormerel.weboffice.migration.dto.config.FileTypePropertyDto;
import com.tormerel.weboffice.migration.dto.file.FileDto;
import com.tormerel.weboffice.migration.dto.file.ResultFileDto;
import com.tormerel.weboffice.migration.dto.message.MessageDto;
import com.tormerel.weboffice.migration.message.I18nMessage;
import com.tormerel.weboffice.migration.result.transform.tool.ToolTransformer;
import com.tormerel.weboffice.migration.result.transform.url.UrlTransformer;
import com.tormerel.weboffice.migration.util.XmlUtil;
import com.tormerel.weboffice.migration.util.constants.FileLoadType;
import com.tormerel.weboffice.migration.util.constants.FileStatus;
import com.tormerel.weboffice.migration.util.constants.FileType;
import com.tormerel.weboffice.migration.util.constants.mapping.UrlType;

import java.io.File;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.NullArgumentException;
import org.joda.time.DateTime;
import org.w3c.dom.Document;

abstract class AbstractTransformationHandler<T extends FileDto> {

	/**
	 * Subclass constructors set the error listener and URI resolver on this factory and compile
	 * their XSLT from it; addTransformationComment also uses it, for an identity transformer that
	 * rewrites the result file.
	 */
	final TransformerFactory factory = TransformerFactory.newInstance();

	/**
	 * Maps each URL type to per-file counts of transformed URLs. Once initialised, the keys follow
	 * UrlType declaration order and the files follow transformation order, and the messages built
	 * from it keep that order.
	 */
	private final Map<UrlType, Map<T, Integer>> transformationMap = new LinkedHashMap<>();

	abstract Transformer getTransformer();

	abstract UrlTransformer<T> getUrlTransformer();

	abstract ToolTransformer<T> getToolTransformer();

	abstract File getFile(T dto);

	abstract File createResultFile(T dto);

	abstract File getResultFile(T dto);

	abstract Path getResultPath(FileLoadType loadType);

	abstract void postProcess(File xml);

	abstract FileTypePropertyDto getFileTypeProperty();

	/**
	 * Failures inside the try mark the dto NOK and are logged with the exception. getFile and
	 * createResultFile run before the try, so their exceptions propagate to the caller without a
	 * status change.
	 */
	void transform(T dto) {

		Exception exception = null;
		File fromXml = getFile(dto);
		File toXml = createResultFile(dto);
		Map<UrlType, Integer> urlTransformationMapDto = null;

		try {

			// transform
			final Transformer xmlTransformer = getTransformer();
			xmlTransformer.transform(new StreamSource(fromXml), new StreamResult(toXml));
			dto.setStatus(FileStatus.OK);

			// map URLs
			final UrlTransformer<T> urlTransformer = getUrlTransformer();
			if (urlTransformer != null) {
				// The returned map holds this file's counts per URL type. It stays null if this
				// step is skipped or anything before it throws, and then nothing is recorded for
				// the file.
				urlTransformationMapDto = urlTransformer.transform(toXml, dto, getFileTypeProperty());
			}

			// add tool configurations
			if (dto.getStatus() == FileStatus.OK) {
				final ToolTransformer<T> toolTransformer = getToolTransformer();
				if (toolTransformer != null) {
					// The tool transformer reads the original source as well as writing into the
					// result.
					toolTransformer.transform(fromXml, toXml, dto);
				}
			}

			// add comment
			addTransformationComment(toXml, dto);

			// type specific post processing
			postProcess(toXml);

			// format
			XmlUtil.prettyPrint(toXml, 1);

		} catch (final Exception e) {

			exception = e;
			dto.setStatus(FileStatus.NOK);

		} finally {
			// A status other than OK without an exception, for instance one set by the URL
			// transformer, is still logged as failed, with a null exception.
			if (dto.getStatus() == FileStatus.OK) {
				ApplicationManager.protocol.debug(dto, String.format("XML transformation :: OK"));
			} else {
				ApplicationManager.protocol.error(dto, String.format("XML transformation :: FAILED\n%s", dto),
						exception);
			}
		}
		// This runs after the finally block even for failed files, so URL counts taken before a
		// later step failed are still reported.
		addTransformationMap(urlTransformationMapDto, dto);

	}

	/**
	 * This must run before each batch. addTransformationMap only fills URL types already present,
	 * so without it every count is dropped; clearing also keeps counts from an earlier batch out
	 * of the messages.
	 */
	void initTransformationMap() {
		transformationMap.clear();
		for (final UrlType urlType : UrlType.values()) {
			transformationMap.put(urlType, new LinkedHashMap<>());
		}
	}

	ResultFileDto toResult(T dto, FileType fileType) {

		// The subclasses call this after revalidating the result, so the version and status copied
		// below reflect the result file, not the source.
		final ResultFileDto result = new ResultFileDto(dto.getId(), getResultFile(dto), fileType, dto.getLoadType());
		result.setVersion(dto.getVersion());
		result.setStatus(dto.getStatus());

		return result;

	}

	private void addTransformationComment(File xml, T dto) {
		try {
			final String comment = String.format(
					"%s - Generated by WebOffice 10.9 SP2 Migration Tool (Example Vendor. https://www.vendor.example/) @ %s",
					dto.getTypeInfo(), DateTimeUtil.getFormattedDate(DateTime.now()));
			final DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			final Document doc = builderFactory.newDocumentBuilder().parse(xml);
			// The comment is inserted before the first child, which puts it at the top of the
			// document. The XML declaration is not a DOM node, so on output it is still written
			// before the comment.
			doc.insertBefore(doc.createComment(comment), doc.getFirstChild());
			final Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty("encoding", "UTF-8");
			// Writes the document back over the same file it was parsed from, in UTF-8.
			transformer.transform(new DOMSource(doc), new StreamResult(xml));
		} catch (final Exception e) {
			// The exception is wrapped as unchecked so it reaches the catch in transform, which
			// marks the dto NOK.
			throw new RuntimeException("Can not add transformation comment: ", e);
		}
	}

	private void addTransformationMap(Map<UrlType, Integer> urlTransformationMapDto, T dto) {

		if (dto == null) {
			throw new NullArgumentException("dto");
		}

		if (urlTransformationMapDto == null) {
			return;
		}

		for (final Map.Entry<UrlType, Map<T, Integer>> entry : transformationMap.entrySet()) {
			for (final Map.Entry<UrlType, Integer> entryMapDto : urlTransformationMapDto.entrySet()) {
				// Keys are compared by enum identity, and a URL type missing from
				// transformationMap is ignored. Putting a dto that is already recorded replaces
				// its earlier count.
				if (entry.getKey() == entryMapDto.getKey()) {
					final Map<T, Integer> dtoMap = entry.getValue();
					dtoMap.put(dto, entryMapDto.getValue());
				}
			}
		}
	}

	Collection<MessageDto> getTransformationResultMessages() {

		final Collection<MessageDto> messages = new LinkedHashSet<>();

		for (final Map.Entry<UrlType, Map<T, Integer>> entry : transformationMap.entrySet()) {

			MessageDto message;

			I18nMessage i18nMessage = null;

			// Every key gets a title message even when no file has a positive count, so after
			// initTransformationMap there is one message per URL type. A URL type other than these
			// three stops with AssertionError.
			switch (entry.getKey()) {
			case MAP_SERVICE:
				i18nMessage = I18nMessage.RESULT_MAP_URL_TRANS_TITLE;
				break;
			case SERVICE:
				i18nMessage = I18nMessage.RESULT_SERVICE_URL_TRANS_TITLE;
				break;
			case CUSTOM_LINK:
				i18nMessage = I18nMessage.RESULT_CUSTOM_URL_TRANS_TITLE;
				break;
			default:
				throw new AssertionError();
			}

			message = new MessageDto(i18nMessage);

			final Map<T, Integer> dtoMap = entry.getValue();

			for (final Map.Entry<T, Integer> dtoMapEntry : dtoMap.entrySet()) {

				// The null check comes first so the unboxing in the comparison never sees null;
				// zero or negative counts add no line.
				if (dtoMapEntry.getValue() == null || !(dtoMapEntry.getValue() > 0)) {
					continue;
				}

				final T dto = dtoMapEntry.getKey();
				// Joins the absolute result directory for the file's load type with the file's
				// name. For example, a file named a.xml with 3 SERVICE URLs adds a nested line
				// with that path and 3 under the service title.
				final String paramAbsFilePath = getResultPath(dto.getLoadType()).toAbsolutePath()
						.resolve(dto.getName()).toString();
				message.addNestedMessage(new MessageDto(
						I18nMessage.RESULT_URL_TRANS_COUNT
								.setParameters(
										paramAbsFilePath,
										String.valueOf(dtoMapEntry.getValue()))));

			}

			messages.add(message);

		}

		return messages;

	}

}
