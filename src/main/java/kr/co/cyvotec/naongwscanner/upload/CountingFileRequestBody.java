/*
 * Streams the file into OkHttp's sink 2048 bytes at a time, flushing after each read and reporting
 * the running total, so progress follows the bytes pushed out. The listener must be non-null.
 */
package kr.co.cyvotec.naongwscanner.upload;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * 파일을 전송하면서 전송된 바이트 수를 알려주는 RequestBody
 */
public class CountingFileRequestBody extends RequestBody {

	private static final int SEGMENT_SIZE = 2048;

	private final File file;
	private final ProgressListener listener;
	private final String contentType;

	public CountingFileRequestBody(File file, String contentType, ProgressListener listener) {
		this.file = file;
		this.contentType = contentType;
		this.listener = listener;
	}

	@Override
	public long contentLength() {
		return file.length();
	}

	@Override
	public MediaType contentType() {
		return MediaType.parse(contentType);
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		Source source = null;
		try {
			source = Okio.source(file);
			long total = 0;
			long read;

			// read returns -1 at end of file. For example, reads of 2048, 2048 and 904 bytes
			// report 2048, 4096 and 5000.
			while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
				total += read;
				sink.flush();
				this.listener.transferred(total);
			}
		} finally {
			if (source != null)
				source.close();
		}
	}

	public interface ProgressListener {
		void transferred(long num);
	}
}
