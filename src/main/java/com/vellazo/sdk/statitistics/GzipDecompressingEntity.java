/*
 * HttpEntity wrapper that gives callers the gzip-decompressed form of the wrapped entity's body
 * and reports its length as unknown.
 */
package com.vellazo.sdk.statitistics;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class GzipDecompressingEntity extends HttpEntityWrapper {

    public GzipDecompressingEntity(final HttpEntity entity) {
        super(entity);
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {

        InputStream wrappedin = this.wrappedEntity.getContent();

        // GZIPInputStream reads the gzip header in its constructor, so a body that is not gzip
        // fails here with an IOException; each call builds a new stream.
        return new GZIPInputStream(wrappedin);
    }

    @Override
    public long getContentLength() {
        // length of ungzipped content is not known
        return -1;
    }

}
