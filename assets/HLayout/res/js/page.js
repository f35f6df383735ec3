/*
 * Script shared by the HLayout pages. The Java side is the bridge object "zennelix" (ActWebViewBase,
 * FragmentBase and the screen that shows the page); a page calls only the bridge methods its
 * screen has, so every call goes through has()/call().
 *
 * Called by Java:  PageZoom NoMore QMToggleColor AppendMore ShowAnswerA GetNotes TPJson
 *                  StopEnglishVoice ShowReview ShowImg ShowPageNumber ChangeSkin
 * Called by HTML:  ShowQues QMAction PlayEnglishVoice ViewQuesPic ShowKnowledge OpenClose PQUT PQDT
 *                  PQDel Delete DeleteRev ChoiceAnswer ShowEQ ShowRReport, and the page buttons
 *                  ENotes EDiscuss Exercise ShowVQues EntryStores EntryYoudianAct Login LoadMore
 */
if (typeof window.nightMode === 'undefined') window.nightMode = false;

function $(id) { return document.getElementById(id); }

function has(name) {
	return typeof window.zennelix !== 'undefined' && window.zennelix !== null && typeof window.zennelix[name] === 'function';
}

// Calls zennelix[name](args...) when the screen has that method; returns its result or null.
function call(name) {
	if (!has(name)) return null;
	var args = Array.prototype.slice.call(arguments, 1);
	return window.zennelix[name].apply(window.zennelix, args);
}

function toast(text) {
	if (has('ShowToast')) zennelix.ShowToast(text); else alert(text);
}

// U+3A6D: what the bridge returns for notes or discussion that are still loading (#待加载标示).
function pendingMark() {
	return (typeof PENDING === 'string' && PENDING.length > 0) ? PENDING : '\u3a6d';
}

function closest(el, test) {
	while (el && el.nodeType === 1) {
		if (test(el)) return el;
		el = el.parentNode;
	}
	return null;
}

function hasClass(el, c) { return el && (' ' + el.className + ' ').indexOf(' ' + c + ' ') >= 0; }
function addClass(el, c) { if (el && !hasClass(el, c)) el.className = (el.className ? el.className + ' ' : '') + c; }
function removeClass(el, c) { if (el) el.className = (' ' + el.className + ' ').replace(' ' + c + ' ', ' ').replace(/^\s+|\s+$/g, ''); }
function show(el, yes) { if (el) el.style.display = yes ? '' : 'none'; }

function isBlank(el) {
	if (!el) return true;
	if (el.getElementsByTagName('img').length > 0) return false;
	var t = (el.textContent || el.innerText || '').replace(/[\s\u00a0]+/g, '');
	return t.length === 0;
}

/* ---------- pictures: uncached ones carry src=snap.png, md5, bsrc and cqp (HtmlBuilder.HtmlParser) ---------- */

function isSnap(img) { return /snap\.png$/.test(img.getAttribute('src') || ''); }

function picInfo(img) {
	return (img.getAttribute('bsrc') || '') + ';' + (img.getAttribute('md5') || '') + ';' + (img.getAttribute('cqp') === '1' ? '1' : '0');
}

// Asks Java to fetch every picture under root that still shows the placeholder; Java answers with ShowImg.
function LoadImages(root) {
	var imgs = (root || document).getElementsByTagName('img'), list = [], seen = {};
	for (var i = 0; i < imgs.length; i++) {
		var img = imgs[i], md5 = img.getAttribute('md5');
		if (!md5 || !isSnap(img) || img.getAttribute('data-asked') || seen[md5]) continue;
		img.setAttribute('data-asked', '1');
		seen[md5] = true;
		list.push(picInfo(img));
	}
	if (list.length > 0) call('DownloadWebFile', list);
}

// Java: the picture with this md5 is now at src (file://...).
function ShowImg(src, md5) {
	var imgs = document.getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) {
		if (imgs[i].getAttribute('md5') === md5) imgs[i].setAttribute('src', src);
	}
}

// HTML: onclick="ViewQuesPic(arguments,this)"; the click stays on the picture, not the question around it.
function ViewQuesPic(args, img) {
	var ev = args && args[0];
	if (ev && ev.stopPropagation) ev.stopPropagation();
	call('ViewQuesPic', img.getAttribute('src') || '', picInfo(img));
}

/* ---------- answers ---------- */

// A choice question's answers are option indexes: show them as letters.
function FormatAnswers(root) {
	var list = (root || document).getElementsByTagName('answer');
	for (var i = 0; i < list.length; i++) {
		var a = list[i];
		var box = closest(a, function (e) { return e.hasAttribute('data-ques') || hasClass(e, 'quesborder'); }) || document.body;
		var t = (a.textContent || '').replace(/\s+/g, '');
		if (/^\d$/.test(t) && isChoice(box)) a.textContent = String.fromCharCode(65 + parseInt(t, 10));
	}
}

// Options come as div.pt2 (question page, lists) or as a bare table whose cells start "A、" (papers).
function isChoice(box) {
	if (box.querySelector('.pt2')) return true;
	var tds = box.getElementsByTagName('td');
	for (var i = 0; i < tds.length; i++) if (/^\s*A、/.test(tds[i].textContent || '')) return true;
	return false;
}

// Java: 1 shows the answers, 0 hides them.
function ShowAnswerA(v) {
	if (v == 1) removeClass(document.body, 'hideanswer'); else addClass(document.body, 'hideanswer');
}

/* ---------- font size and skin ---------- */

function PageZoom(d) {
	var cur = parseFloat(window.getComputedStyle(document.body).fontSize) || 16;
	var size = Math.max(10, Math.min(40, Math.round(cur + d)));
	document.body.style.fontSize = size + 'px';
	call('WebFontSize', size + 'px');
}

// Java: night mode changed while the page is shown.
function ChangeSkin() {
	var links = document.getElementsByTagName('link');
	for (var i = 0; i < links.length; i++) {
		var href = links[i].getAttribute('href') || '';
		if (!/global(_night)?\.css/.test(href)) continue;
		window.nightMode = !/global_night\.css/.test(href);
		links[i].setAttribute('href', href.replace(/global(_night)?\.css/, window.nightMode ? 'global_night.css' : 'global.css'));
	}
}

function ShowPageNumber(pi, ps) {
	var el = $('pageno');
	if (!el) {
		el = document.createElement('div');
		el.id = 'pageno';
		document.body.appendChild(el);
	}
	el.textContent = pi + '/' + ps;
}

/* ---------- questions ---------- */

// canSwitch: the question page may swipe through every question of this page.
function ShowQues(qid, subject, canSwitch) {
	var ids = '';
	if (canSwitch) {
		var seen = {}, els = document.querySelectorAll('[quespk]');
		for (var i = 0; i < els.length; i++) {
			var q = els[i].getAttribute('quespk');
			if (q && !seen[q]) { seen[q] = true; ids += q + ','; }
		}
	}
	call('ShowQues', qid, subject, ids);
}

function menuItem(id) {
	var el = $(id);
	if (el) return el;
	var cut = id.lastIndexOf('_'), qid = id.substring(0, cut), act = id.substring(cut + 1);
	var lis = document.getElementsByTagName('li');
	for (var i = 0; i < lis.length; i++) {
		var oc = lis[i].getAttribute('onclick') || '';
		if (oc.indexOf("QMAction('" + act + "','" + qid + "'") === 0) return lis[i];
	}
	return null;
}

// Java: id is qid + "_fav" / "_paper" / "_offline"; state 1 on, 0 off, none toggles.
function QMToggleColor(id, state) {
	var li = menuItem(id);
	if (!li) return;
	var on = (typeof state === 'undefined') ? !hasClass(li, 'qmf') : state == 1;
	if (on) addClass(li, 'qmf'); else removeClass(li, 'qmf');
	var imgs = li.getElementsByTagName('img');
	for (var i = 0; i < imgs.length; i++) {
		var s = imgs[i].getAttribute('src') || '';
		if (/_(on|off)\.png$/.test(s)) imgs[i].setAttribute('src', s.replace(/_(on|off)\.png$/, on ? '_on.png' : '_off.png'));
	}
}

// Row menu of a question list: favourite, add to paper, download, keep offline, delete.
function QMAction(act, qid, subject, el) {
	if (el && !el.id) el.id = qid + '_' + act;
	if (act === 'fav') call('Ques_Favorite', qid, subject);
	else if (act === 'paper') call('Ques_Paper', qid, subject, null);
	else if (act === 'download') call('Ques_DownloadConfirm', qid, subject);
	else if (act === 'offline') call('Ques_Offline', qid, subject);
	else if (act === 'del') {
		if (!confirm('确定删除这道题吗？')) return;
		if (has('Ques_Delete')) zennelix.Ques_Delete(qid, subject);
		else if (has('QuesAction')) zennelix.QuesAction(act, qid, qid, subject);
		else return;
		var row = closest(el, function (e) { return e.getAttribute('qid') === qid; });
		if (row) {
			var next = row.nextElementSibling;
			if (next && /clear/.test(next.className)) next.parentNode.removeChild(next);
			row.parentNode.removeChild(row);
		}
	}
}

function ShowKnowledge(no, subject, cate) { call('ShowKnowledge', no, subject, cate); }
function ShowRReport(s, id) { call('ShowRReport', s, id); }
function ShowEQ(id) { call('ShowEQ', String(id)); }
function Delete(id, index) { call('Delete', String(id), String(index)); }
function DeleteRev(id, index) { call('DeleteRev', String(id), String(index)); }
function ENotes() { call('ENotes'); }
function EDiscuss() { call('EDiscuss'); }
function Exercise() { call('Exercise'); }
function ShowVQues() { call('ShowVQues'); }
function EntryStores(view, args) { call('EntryStores', view || '', args || ''); }
function EntryYoudianAct() { call('EntryYoudianAct'); }
function Login() { call('Login'); }

/* ---------- English listening ---------- */

function PlayEnglishVoice(img, url) {
	StopEnglishVoice();
	addClass(img, 'playing');
	call('PlayEnglishVoice', url);
}

// Java: the sound ended or the screen paused.
function StopEnglishVoice() {
	var els = document.querySelectorAll('.playing');
	for (var i = 0; i < els.length; i++) removeClass(els[i], 'playing');
}

/* ---------- notes, recommended papers, discussion (question and paper pages) ---------- */

// Java: the notes changed; the bridge's Notes() has the new HTML.
function GetNotes() {
	if (!has('Notes')) return;
	var n = zennelix.Notes();
	if (n === null || typeof n === 'undefined' || n === pendingMark()) n = '';
	var body = $('nbody');
	if (body) { body.innerHTML = n; LoadImages(body); }
	var title = $('ntitle');
	if (title) title.textContent = n.length > 0 ? '编辑笔记' : '添加笔记';
	show($('notes'), true);
}

function ShowRecommend() {
	var ul = $('rreport');
	if (!ul) return;
	var html = call('RecommendReport');
	if (html) ul.innerHTML = html;
	show($('recommend'), !isBlank(ul));
}

var reviewTries = 0;

// Java: show (or reload after a new correction) the discussion; Discuss() answers the pending mark while it loads.
function ShowReview() {
	var box = $('review');
	if (!box || !has('Discuss')) return;
	show($('reviewbtn'), false);
	var d = zennelix.Discuss();
	if (d === pendingMark()) {
		box.innerHTML = '<tr><td class="empty">正在加载讨论…</td></tr>';
		if (reviewTries++ < 15) setTimeout(ShowReview, 700);
		else { reviewTries = 0; box.innerHTML = ''; show($('reviewbtn'), true); }
		return;
	}
	reviewTries = 0;
	box.innerHTML = d ? d : '<tr><td class="empty">暂无讨论</td></tr>';
	LoadImages(box);
	var c = call('DCount');
	if (c !== null && $('dcount')) $('dcount').textContent = c;
}

/* ---------- lists with "load more" (QSearch, QNotes, AQBody) ---------- */

var noMore = false, loadingMore = false, pageIndex = 1;

function pageCount() {
	var el = $('pagecount');
	var n = el ? parseInt(el.textContent, 10) : 0;
	return isNaN(n) ? 0 : n;
}

function LoadMore() {
	if (noMore || loadingMore || !has('ShowMore')) return;
	loadingMore = true;
	if ($('more')) $('more').textContent = '正在加载…';
	zennelix.ShowMore();
	setTimeout(function () {
		if (loadingMore) { loadingMore = false; if (!noMore && $('more')) $('more').textContent = '点击加载更多'; }
	}, 8000);
}

// Java: the next page is ready; MoreHtml() returns it.
function AppendMore() {
	var list = $('list');
	loadingMore = false;
	if (!list || !has('MoreHtml')) return;
	var box = document.createElement('div');
	box.innerHTML = zennelix.MoreHtml() || '';
	FormatAnswers(box);
	while (box.firstChild) list.appendChild(box.firstChild);
	LoadImages(list);
	pageIndex++;
	if (pageCount() > 0 && pageIndex >= pageCount()) NoMore();
	else if ($('more')) $('more').textContent = '点击加载更多';
}

// Java: this was the last page.
function NoMore() {
	noMore = true;
	loadingMore = false;
	if ($('more')) $('more').textContent = '没有更多了';
}

function onScroll() {
	if (!$('more') || noMore || loadingMore) return;
	var bottom = (window.pageYOffset || document.documentElement.scrollTop) + window.innerHeight;
	if (bottom >= document.body.scrollHeight - 60) LoadMore();
}

/* ---------- practice page (ExamPage) ---------- */

// Single choice: pick this option; multiple choice: toggle it. Java gets the picked indexes, e.g. "0,2".
function ChoiceAnswer(tr, i) {
	var box = tr.querySelector('div[value]');
	if (!box) return;
	var multi = /exam_optionm/.test(box.className);
	var all = document.querySelectorAll('div[value]');
	if (multi) {
		box.className = box.className === 'exam_optionmc' ? 'exam_optionmn' : 'exam_optionmc';
	} else {
		for (var k = 0; k < all.length; k++) all[k].className = 'exam_optionsn';
		box.className = 'exam_optionsc';
	}
	var picked = [];
	for (var j = 0; j < all.length; j++) {
		if (/exam_option[sm]c/.test(all[j].className)) picked.push(all[j].getAttribute('value'));
	}
	call('Choice', picked.join(','));
}

/* ---------- paper maker (PaperEdit) ---------- */

// Shows or folds one group of questions.
function OpenClose(guid, el) {
	var box = $('oc_' + guid);
	if (!box) return;
	var open = box.style.display === 'none';
	show(box, open);
	var span = el.getElementsByTagName('span')[0];
	if (span) span.textContent = open ? '收缩' : '展开';
	var img = el.getElementsByTagName('img')[0];
	if (open) removeClass(img, 'closed'); else addClass(img, 'closed');
}

function quesBlock(qid) {
	var els = document.querySelectorAll('div.quesborder[quespk]');
	for (var i = 0; i < els.length; i++) if (els[i].getAttribute('quespk') === qid) return els[i];
	return null;
}

// The spacer after a question block moves and goes with it.
function spacerOf(block) {
	var n = block.nextElementSibling;
	return n && /clear/.test(n.className) ? n : null;
}

function sibling(block, dir) {
	var n = dir < 0 ? block.previousElementSibling : block.nextElementSibling;
	while (n && !n.hasAttribute('quespk')) n = dir < 0 ? n.previousElementSibling : n.nextElementSibling;
	return n;
}

function moveBefore(block, ref) {
	var sp = spacerOf(block), parent = ref.parentNode;
	parent.insertBefore(block, ref);
	if (sp) parent.insertBefore(sp, ref);
}

function Renumber() {
	var seqs = document.querySelectorAll('.qseq');
	for (var i = 0; i < seqs.length; i++) seqs[i].textContent = (i + 1) + '．';
}

function PQUT(qid, el) {
	var block = quesBlock(qid);
	if (!block) return;
	var prev = sibling(block, -1);
	if (!prev) { toast('已经是本组第一题'); return; }
	moveBefore(block, prev);
	Renumber();
}

function PQDT(qid, el) {
	var block = quesBlock(qid);
	if (!block) return;
	var next = sibling(block, 1);
	if (!next) { toast('已经是本组最后一题'); return; }
	moveBefore(next, block);
	Renumber();
}

function PQDel(qid) {
	var block = quesBlock(qid);
	if (!block || !confirm('确定从试卷中删除这道题吗？')) return;
	var sp = spacerOf(block);
	if (sp) sp.parentNode.removeChild(sp);
	block.parentNode.removeChild(block);
	Renumber();
}

// Java: 2 saves, 3 finishes the paper; Html2Paper gets {Title, Groups:[{Key, Value:[{ID}]}]}.
function TPJson(t) {
	var groups = [], heads = document.querySelectorAll('table.rpt_gtitle');
	for (var i = 0; i < heads.length; i++) {
		var name = heads[i].querySelector('[contenteditable]');
		var box = heads[i].nextElementSibling, value = [];
		if (box) {
			var qs = box.querySelectorAll('div.quesborder[quespk]');
			for (var j = 0; j < qs.length; j++) value.push({ ID: qs[j].getAttribute('quespk') });
		}
		groups.push({ Key: name ? (name.innerText || name.textContent).replace(/^\s+|\s+$/g, '') : '', Value: value });
	}
	var title = $('ptitle');
	var paper = { Title: title ? (title.innerText || title.textContent).replace(/^\s+|\s+$/g, '') : '', Groups: groups };
	call('Html2Paper', JSON.stringify(paper), t);
}

/* ---------- start ---------- */

function Init() {
	// parts that need a bridge method the screen lacks are hidden
	var need = document.querySelectorAll('[data-need]');
	for (var i = 0; i < need.length; i++) show(need[i], has(need[i].getAttribute('data-need')));
	// sections with nothing in them are hidden
	var secs = document.querySelectorAll('.section[data-auto]');
	for (var k = 0; k < secs.length; k++) show(secs[k], !isBlank(secs[k].querySelector('.sbody')));
	// a VIP question's prompt goes once its analysis is shown
	var unlocked = document.querySelectorAll('.section[data-unlock]');
	for (var u = 0; u < unlocked.length; u++) if (unlocked[u].style.display !== 'none') show($('vipbox'), false);
	var notes = $('notes');
	if (notes && isBlank($('nbody')) && !has('ENotes')) show(notes, false);
	FormatAnswers(document);
	ShowRecommend();
	var c = call('DCount');
	if (c !== null && $('dcount')) $('dcount').textContent = c;
	if ($('more')) {
		if (pageCount() === 1) NoMore();
		$('more').onclick = LoadMore;
		window.addEventListener('scroll', onScroll, false);
	}
	var subj = document.querySelector('[data-subject]');
	if (subj && /english/.test(subj.getAttribute('data-subject')) && has('ShowEnglishDict')) {
		// a double-tapped English word opens the dictionary
		document.addEventListener('dblclick', function () {
			var w = String(window.getSelection ? window.getSelection() : '').replace(/^\s+|\s+$/g, '');
			if (/^[A-Za-z][A-Za-z'\-]*$/.test(w)) zennelix.ShowEnglishDict(w);
		}, false);
	}
	LoadImages(document);
}

if (document.readyState === 'loading') document.addEventListener('DOMContentLoaded', Init, false);
else Init();
