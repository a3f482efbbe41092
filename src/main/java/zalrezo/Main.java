/*
 * Passes the command-line arguments to IterateProjects.scalaMain, letting its I/O, Git and
 * patch-parsing exceptions propagate out of main.
 */
package zalrezo;

import com.zutubi.diff.PatchParseException;

import java.io.IOException;

import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.RevisionSyntaxException;

public class Main {
	public static void main(String[] args) throws IOException, RevisionSyntaxException, GitAPIException, PatchParseException {
		IterateProjects.scalaMain(args);
	}

}
